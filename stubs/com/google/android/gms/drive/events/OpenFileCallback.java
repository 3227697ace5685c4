package com.google.android.gms.drive.events;

import com.google.android.gms.drive.DriveContents;

/**
 * Stand-in for the callback of DriveResourceClient.openFile: progress, then the contents or an
 * error.
 */
public abstract class OpenFileCallback {
    public abstract void onProgress(long bytesDownloaded, long bytesExpected);

    public abstract void onContents(DriveContents contents);

    public abstract void onError(Exception e);
}
