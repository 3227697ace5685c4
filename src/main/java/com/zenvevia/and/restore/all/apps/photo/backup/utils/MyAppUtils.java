package com.zenvevia.and.restore.all.apps.photo.backup.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * File helpers for the deleted-file protection and the Drive backup of recovered files.
 */
public class MyAppUtils {

    /** The file types that the protection watches, the ones a recovery name can encode. */
    private static final Pattern WATCHED = Pattern.compile(".*\\.(jpg|jpeg|png|mp4|wmv|mp3|pdf|doc|docx|ppt|pptx|apk)$");

    /** The content provider's type for a content uri, else the type of the file's extension. */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }

    /** The whole file's bytes; empty when it cannot be read. */
    public static byte[] convertVideoToBytes(Context context, File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static Bitmap getBitmapFromFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public boolean isExtensionMatches(String path) {
        return path != null && WATCHED.matcher(path.toLowerCase(Locale.ROOT)).matches();
    }

    /**
     * The exact inverse of MyCustomUtils.replaceWithOriginalExtensions: "/" becomes "_slash_" and
     * ".<ext>" becomes "_esh_<ext>" for the extensions that it restores, so that a path can be a
     * file name.
     */
    public String replaceWithHiddenExtensions(String fileName) {
        return fileName.replace("/", "_slash_")
                .replace(".jpg", "_esh_jpg")
                .replace(".jpeg", "_esh_jpeg")
                .replace(".png", "_esh_png")
                .replace(".mp4", "_esh_mp4")
                .replace(".pdf", "_esh_pdf")
                .replace(".wmv", "_esh_wmv")
                .replace(".doc", "_esh_doc")
                .replace(".ppt", "_esh_ppt")
                .replace(".mp3", "_esh_mp3")
                .replace(".apk", "_esh_apk");
    }

    /** Posts a notification with the given title that opens activityClass. */
    public void createNotification(String title, Context context, Class activityClass) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, activityClass).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        new MyCustomUtils().createNotification(manager, title, title, true, intent, pendingIntent, context, activityClass);
    }
}
