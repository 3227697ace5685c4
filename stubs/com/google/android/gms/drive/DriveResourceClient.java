package com.google.android.gms.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.nio.file.Files;

/**
 * Stand-in for Drive's resource client over the Drive folder (see Drive).
 */
public class DriveResourceClient {
    private final Context context;

    DriveResourceClient(Context context) {
        this.context = context;
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents(null));
    }

    /** Reads the stored item, then reports progress and the contents on the main thread. */
    public void openFile(DriveFile file, int mode, OpenFileCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            // The mode is ignored, and the file is read on the calling thread; only the callbacks
            // run on the main thread.
            byte[] bytes = Files.readAllBytes(new File(Drive.folder(context), file.driveId.getResourceId()).toPath());
            main.post(() -> {
                callback.onProgress(bytes.length, bytes.length);
                callback.onContents(new DriveContents(bytes));
            });
        } catch (Exception e) {
            main.post(() -> callback.onError(e));
        }
    }

    /** Removes the stored item. */
    public Task<Void> delete(DriveFile file) {
        return Tasks.call(Runnable::run, () -> {
            Files.delete(new File(Drive.folder(context), file.driveId.getResourceId()).toPath());
            return null;
        });
    }

    public Task<Void> discardContents(DriveContents contents) {
        // Does nothing here, unlike the public method, which closes the contents and drops their
        // changes.
        return Tasks.forResult(null);
    }
}
