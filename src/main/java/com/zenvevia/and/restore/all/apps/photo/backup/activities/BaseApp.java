/*
 * Starts DeepScanService in the foreground when the app process starts, passing notification id 1
 * and a start flag given as the string "true". It also offers two static builders of image-folder
 * paths under external storage: one for the older top-level layout and one under Android/media.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.DeepScanService;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.PrefConstants;

import java.io.File;

/**
 * Starts the deleted-file protection (DeepScanService) with the app, and names WhatsApp's image
 * folders.
 */
public class BaseApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, DeepScanService.class);
        intent.putExtra(PrefConstants.NOTIF_ID, 1);
        intent.putExtra(PrefConstants.SHOULD_START, "true");
        // On Android 8 and later, startForegroundService requires the started service to call
        // startForeground shortly afterwards; on older releases ContextCompat falls back to a
        // plain startService.
        ContextCompat.startForegroundService(this, intent);
    }

    /** WhatsApp's images before Android 11. */
    public static File getWhatsAppImagesDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images");
    }

    /** WhatsApp's images from Android 11 on. */
    public static File getAndroid11WhatsAppImagesDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images");
    }
}
