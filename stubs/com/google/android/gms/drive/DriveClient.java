package com.google.android.gms.drive;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Stand-in for Drive's client of screens. The create-file and open-file screens are Google Play
 * services', the host's: this hands back their IntentSender. A new file is stored in the Drive
 * folder's root under its title when its create-file screen is opened; the open-file screen's
 * answer names the picked item with a DriveId under OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID.
 */
public class DriveClient {
    public static final String ACTION_CREATE_FILE = "com.google.android.gms.drive.CREATE_FILE";
    public static final String ACTION_OPEN_FILE = "com.google.android.gms.drive.OPEN_FILE";
    public static final String EXTRA_MIME_TYPES = "mime_types";

    private final Context context;

    DriveClient(Context context) {
        this.context = context;
    }

    public Task<IntentSender> newCreateFileActivityIntentSender(CreateFileActivityOptions options) {
        return Tasks.call(Runnable::run, () -> createFileScreen(context, options.metadata, options.contents));
    }

    public Task<IntentSender> newOpenFileActivityIntentSender(OpenFileActivityOptions options) {
        Intent intent = new Intent(ACTION_OPEN_FILE)
                .putStringArrayListExtra(EXTRA_MIME_TYPES, options.mimeTypes)
                .putExtra(Intent.EXTRA_TITLE, options.title);
        return Tasks.forResult(screen(context, intent));
    }

    static IntentSender createFileScreen(Context context, MetadataChangeSet metadata, DriveContents contents) throws Exception {
        File file = new File(Drive.folder(context), metadata.title);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(contents.bytes());
        }
        Intent intent = new Intent(ACTION_CREATE_FILE)
                .putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, DriveId.decodeFromString(file.getName()))
                .putExtra(Intent.EXTRA_MIME_TYPES, metadata.mimeType);
        return screen(context, intent);
    }

    private static IntentSender screen(Context context, Intent intent) {
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE).getIntentSender();
    }
}
