package com.google.android.gms.drive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for a Drive item's id: its path below the Drive folder (see Drive). The open-file
 * screen answers with one under OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID.
 */
public class DriveId implements Parcelable {
    private final String resourceId;

    private DriveId(String resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Any string becomes the resource id here, unlike the public method, which throws on a string
     * that encodeToString did not produce.
     */
    public static DriveId decodeFromString(String resourceId) {
        return new DriveId(resourceId);
    }

    public String getResourceId() {
        return resourceId;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(resourceId);
    }

    public static final Creator<DriveId> CREATOR = new Creator<DriveId>() {
        @Override
        public DriveId createFromParcel(Parcel source) {
            return new DriveId(source.readString());
        }

        @Override
        public DriveId[] newArray(int size) {
            return new DriveId[size];
        }
    };
}
