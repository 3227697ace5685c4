package com.google.android.gms.drive;

/**
 * Stand-in for a Drive file handle.
 */
public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;

    final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    /**
     * Gives the resource id here; the public DriveFile is an interface.
     */
    @Override
    public String toString() {
        return driveId.getResourceId();
    }
}
