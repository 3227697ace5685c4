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

    public static final Companion Companion = new Companion();

    @Override
    public void onCreate() {
        super.onCreate();
        Intent intent = new Intent(this, DeepScanService.class);
        intent.putExtra(PrefConstants.NOTIF_ID, 1);
        intent.putExtra(PrefConstants.SHOULD_START, "true");
        ContextCompat.startForegroundService(this, intent);
    }

    public static final class Companion {

        /** WhatsApp's images before Android 11. */
        public File getANDROID_DIRECTORY_WHATSAPP() {
            return new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/WhatsApp Images");
        }

        /** WhatsApp's images from Android 11 on. */
        public File getANDROID_DIRECTORY_11_WHATSAPP() {
            return new File(Environment.getExternalStorageDirectory(), "Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images");
        }
    }
}
