/*
 * Gathers helpers that the recovery and backup screens share. They sort files into types by name
 * and image header, restore, copy, delete and share recovered files, and show the dialogs in front
 * of these actions. Recovery goes from showRecoverDialog through a background task that calls
 * recoverFile. That method either renames a marker-named file back to the path encoded in its name
 * or copies it under the Downloads folder, then media-scans the result and drops it from the
 * static lists of NewFilesListActivity on the UI thread. Shared static state includes the
 * FilesPicker collections, which clearFilesCollector empties and extensionMatch reads to skip
 * files already found, plus FILE_TO_UPLOAD and flags on MainActivity and FileDeepScanActivity.
 * Drive folder creation goes through a naming dialog and reports its outcome by an EventBus event,
 * not a return value.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.MainActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.UploadActivityImages;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.DriveBackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.FileDeepScanActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.NewFilesListActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FilesPicker;
import com.zenvevia.and.restore.all.apps.photo.backup.events.newFolderCreatedEvent;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.PrefConstants;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.PrefrencesKeys;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants.FILE_TO_UPLOAD;

/**
 * Static helpers need no instance. The instance methods keep only the privacy dialog fields and
 * the calendar below, so one instance can serve several calls.
 */
public class MyCustomUtils {

    /**
     * Set by showPrivacyPolicyDialog and read by its WebView callbacks to switch the title; each
     * new call replaces it.
     */
    private AlertDialog alert;
    private AlertDialog.Builder builder;
    /**
     * Refreshed on every getFname call and holds the time used for the last suggested folder name.
     */
    Calendar cal;

    /**
     * Returns true when the phone lookup yields at least one row. A null number skips the query. A
     * missing permission, a null cursor or any other failure ends in the catch and gives false.
     */
    public static boolean contactExists(Activity activity, String number) {
        if (number != null) {
            try {
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                String[] projection = {"_id", "number", "display_name"};
                try (Cursor cursor = activity.getContentResolver().query(lookupUri, projection, null, null, null)) {
                    return cursor.moveToFirst();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Math.random lies in [0, 1), so each result is true about half of the time.
     */
    public static boolean getRandomBoolean() {
        return Math.random() < 0.5;
    }

    /**
     * color is a color resource id resolved through ContextCompat, not an ARGB value. The
     * translucent-status flag is cleared and the system-bar-backgrounds flag added first, because
     * the status bar color only shows with that flag pair. Failures are printed and ignored.
     */
    public static void changeStatusBarColor(Activity activity, int color) {

        try {
            Window window = activity.getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(activity, color));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Empties the three static FilesPicker collections that a scan fills. extensionMatch rejects
     * files already in foundFiles, so without this a later scan would skip every file the earlier
     * one found.
     */
    public void clearFilesCollector() {
        FilesPicker.foundFiles.clear();
        FilesPicker.hashMapKeys.clear();
        FilesPicker.organizedByFolder.clear();
    }



    /**
     * The WebView starts loading before the dialog exists, so the page callbacks null-check alert.
     * The title reads loading until onPageFinished sets the privacy policy title. The dialog is
     * not cancelable, so only the close button dismisses it.
     */
    public void showPrivacyPolicyDialog(Activity activity) {
        WebView webview = new WebView(activity);
        webview.setWebViewClient(new WebViewClient() {
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (alert != null) alert.setTitle(activity.getString(R.string.privacy_policy));
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (alert != null) {
                    try {
                        // An IllegalArgumentException from the title update is only logged, so it
                        // does not interrupt the page load.
                        alert.setTitle(activity.getString(R.string.loading));
                    } catch (IllegalArgumentException e) {

                        Log.e("exception", Objects.requireNonNull(e.getMessage()));
                    }

                }
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
        });

        // The load starts before builder.create runs, which is why onPageStarted may see alert as
        // null or as the dialog from an earlier call.
        webview.loadUrl("https://apps-policy.example/privacy/home");

        builder = new AlertDialog.Builder(activity);

        builder.setView(webview);
        builder.setTitle(activity.getString(R.string.loading));
        builder.setCancelable(false);
        builder.setNegativeButton(
                activity.getString(R.string.close),
                

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        // alert is assigned only here, after loading has already begun.
        alert = builder.create();
        alert.show();
    }

    /**
     * The negative button stops the scan and the positive button keeps it running.
     */
    public void showStopScanningDialog(Activity activity) {

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("Stop Scanning");
        dialog.setMessage("Do you want to stop the deep recovery scan?");
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Stop Scan", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    // The static flag is set before the activity leaves, so the scan code that
                    // reads it sees the stop. If leaving throws, finish is still called in the
                    // catch.
                    FileDeepScanActivity.scanCompleted = true;

                    activity.onBackPressed();
                    activity.finish();


                } catch (Exception e) {
                    e.printStackTrace();
                    activity.finish();
                }


            }
        });

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Keep Scanning", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The dialog is shown only while the activity is not finishing, and any exception from
        // show is printed and ignored.
        if (!activity.isFinishing())
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * Posts one notification under a fixed channel id. On O and later the channel is created only
     * when missing, so the title passed on the first call becomes the channel name. On those
     * versions the content text is the app name, while below O it is textContent. notify always
     * uses id 0, so each call replaces the notification shown before.
     */
    public void createNotification(NotificationManager notifManager, String textTitle, String textContent, Boolean setAutoCancel,
                                   Intent notificationIntent, PendingIntent pendingIntent, Context context, Class myActivityClass) {

        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "myNotificationChannel";
            NotificationChannel channel = notifManager.getNotificationChannel(CHANNEL_ID);
            if (channel == null) {
                channel = new NotificationChannel(CHANNEL_ID, textTitle, NotificationManager.IMPORTANCE_HIGH);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notifManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);

            mBuilder.setContentTitle(textTitle).setSmallIcon(R.mipmap.ic_launcher).setContentText(context.getString(R.string.app_name)).
                    setDefaults(Notification.DEFAULT_ALL).setAutoCancel(setAutoCancel).
                    setContentIntent(pendingIntent).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        } else {
            // Below O the compat builder ignores the channel id, and setPriority supplies high
            // priority in place of channel importance.
            mBuilder = new NotificationCompat.Builder(context, "myNotificationChannel");
            mBuilder.setContentTitle(textTitle).setSmallIcon(R.mipmap.ic_launcher).setContentText(textContent).setAutoCancel(setAutoCancel).
                    setContentIntent(pendingIntent).setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}).setPriority(Notification.PRIORITY_HIGH);
        }

        notifManager.notify(0, mBuilder.build());

    }


    /**
     * Operator precedence groups this as (known photo suffix and no .mp4 anywhere) or header
     * check. A name that fails the first part, such as clip.mp4.jpg or IMG.JPG (endsWith is
     * case-sensitive), falls through to isImageFile, which opens and reads the file at filePath.
     */
    public static boolean isPhoto(String fileName, String filePath) {

        return (fileName.endsWith(".jpeg") || fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".slt") || fileName.endsWith(".slm"))
                && !fileName.contains(".mp4") ||
                isImageFile(new File(filePath));
    }


    /**
     * Upper-cases the first character and appends s, so image gives Images. An empty string throws
     * from substring, so the input needs at least one character.
     */
    public static String capitalizePluralize(String myString) {
        return myString.substring(0, 1).toUpperCase() + myString.substring(1) + "s";
    }

    /**
     * Matches .mp4 anywhere in the name but .3gp and .wmv only at the end, all case-sensitive.
     * filePath is not read.
     */
    public static boolean isVideo(String fileName, String filePath) {
        return fileName.contains(".mp4") || fileName.endsWith(".3gp") || fileName.endsWith(".wmv");
    }

    /**
     * Checks the name suffix only, case-sensitive; the file is never opened.
     */
    public static boolean isAudio(String fileName, String filePath) {
        return fileName.endsWith(".mp3") || fileName.endsWith(".wav") || fileName.endsWith(".m4a") || fileName.endsWith(".opus");
    }

    /**
     * Checks the name suffix only, case-sensitive. Names such as REPORT.PDF do not match.
     */
    public static boolean isDocument(String fileName, String filePath) {
        return fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".pdf") || fileName.endsWith(".xslm") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".txt") || fileName.endsWith(".xlsx");
    }

    /**
     * Decides whether a scanned file is collected: it must carry one of the category suffixes and
     * not yet be in FilesPicker.foundFiles. For image, audio and document names the
     * case-insensitive pattern must also match, unless fileIsNowNamedWithoutExtension is true;
     * video names skip the pattern. Audio here accepts only .mp3 and .wav, fewer than isAudio.
     * Example: song.mp3 not yet found returns true, and the same file after it was added returns
     * false.
     */
    public static boolean extensionMatch(String fileName, boolean fileIsNowNamedWithoutExtension, File file) {


        if ((fileName.endsWith(".jpeg") || fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".slt") || fileName.endsWith(".slm"))
                && !fileName.contains(".mp4") &&
                (Pattern.compile("(.*)((\\.(jpeg||jpg||||png||slt||slm))$)", Pattern.CASE_INSENSITIVE).matcher(fileName).matches() || fileIsNowNamedWithoutExtension) &&
                !FilesPicker.foundFiles.contains(file)) {
            return true;
        } else if ((fileName.contains(".mp4") || fileName.endsWith(".3gp") || fileName.endsWith(".wmv")) && !FilesPicker.foundFiles.contains(file)) {
            return true;
        } else if ((fileName.endsWith(".mp3") || fileName.endsWith(".wav")) && (Pattern.compile("(.*)((\\.(mp3||wav))$)", Pattern.CASE_INSENSITIVE).matcher(fileName).matches() || fileIsNowNamedWithoutExtension) && !FilesPicker.foundFiles.contains(file)) {
            return true;
        } else if ((fileName.endsWith(".doc") || fileName.endsWith(".docx") || fileName.endsWith(".pdf") || fileName.endsWith(".xslm") || fileName.endsWith(".ppt") || fileName.endsWith(".pptx") || fileName.endsWith(".txt") || fileName.endsWith(".xlsx")) && (Pattern.compile("(.*)((\\.(doc||docx||pdf||xslm||xlsx||ppt||pptx||txt))$)", Pattern.CASE_INSENSITIVE).matcher(fileName).matches() || fileIsNowNamedWithoutExtension) && !FilesPicker.foundFiles.contains(file)) {
            return true;
        } else {
            return false;
        }


    }

    /**
     * True only when BitmapFactory can identify an image format from the header.
     * inJustDecodeBounds reads only the bounds and MIME type and allocates
     * no pixels. An unreadable or missing file gives false.
     */
    public static boolean isImageFile(File file) {


        try (InputStream is = new FileInputStream(file)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            return options.outMimeType != null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }


    /**
     * Video is tested before photo here, while getFileType tests photo first. A file
     * that matches both can therefore get a different icon and label.
     */
    public static Drawable getFileTypeIcon(Activity activity, File file, boolean isSelected) {


        if (isVideo(file.getName(), file.getAbsolutePath())) {
            // isSelected picks the hollow variant of each type icon.
            if (isSelected) return activity.getResources().getDrawable(R.drawable.ic_video_icon_main_temp_hollow);
            else return activity.getResources().getDrawable(R.drawable.ic_video_icon_main_temp);
        } else if (isPhoto(file.getName(), file.getAbsolutePath())) {
            if (isSelected) return activity.getResources().getDrawable(R.drawable.ic_image_icon_hollow);
            else return activity.getResources().getDrawable(R.drawable.ic_image_icon);
        } else if (isAudio(file.getName(), file.getAbsolutePath())) {
            if (isSelected) return activity.getResources().getDrawable(R.drawable.ic_audio_icon_hollow);
            else return activity.getResources().getDrawable(R.drawable.ic_audio_icon);
        } else if (isDocument(file.getName(), file.getAbsolutePath())) {
            if (isSelected) return activity.getResources().getDrawable(R.drawable.ic_docs_icon_hollow);
            else return activity.getResources().getDrawable(R.drawable.ic_docs_icon);
        } else {
            // Names in no category give null, not a default icon.
            return null;
        }

    }

    /**
     * Returns a lowercase label for the first match in the order photo, video, audio, document.
     * isPhoto runs first and falls back to reading the header, so every call for a name without a
     * photo suffix opens the file. An unrecognised name returns an empty string.
     */
    public static String getFileType(File f) {
        if (isPhoto(f.getName(), f.getAbsolutePath())) {
            return "image";
        } else if (isVideo(f.getName(), f.getAbsolutePath())) {
            return "video";
        } else if (isAudio(f.getName(), f.getAbsolutePath())) {
            return "audio";

        } else if (isDocument(f.getName(), f.getAbsolutePath())) {
            return "document";

        } else {
            return "";
        }

    }


    /**
     * Formats the last-modified time as day, abbreviated month and year in the default locale and
     * time zone. A missing file has lastModified 0, so the epoch day is formatted, not the empty
     * string. That return is reached only when formatting throws.
     */
    public static String getDateFromFile(File file) {

        try {
            Date dateFromFile = new Date(file.lastModified());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
            return simpleDateFormat.format(dateFromFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";

    }


    /**
     * Divides the byte length by 1024 twice, so 1572864 bytes gives 1.5 and the string 1.50 MB.
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    public String getFileSizeinMB(File file1) {
        double fileSizeInMB = file1.length() / 1024.0 / 1024.0;
        String str = String.format("%.2f", fileSizeInMB);
        Log.e("fileSizeInMB", str);
        return str + " MB";

    }

    /**
     * Reads the stored parent folder id. The notCreated default means no parent exists, and the
     * method then returns without posting any event. It uses the static drive helper on
     * UploadActivityImages, which must already be set.
     */
    public void createNewFolderInGoogleDrive(Context context, String folderName) {

        String parentFolderId = new PrefrencesKeys().getPref(context, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_ID, "notCreated");
        if (!parentFolderId.equals("notCreated")) {

            UploadActivityImages.mDriveServiceHelper.createFolder(folderName, parentFolderId)
                    .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                        @Override
                        public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {


                            // The holder is turned into JSON by Gson so that its id field can be
                            // read. A missing id throws JSONException, which is printed, and no
                            // event follows.
                            Gson gson = new Gson();
                            Log.e("NewFolder", "onSuccess Folder: " + gson.toJson(googleDriveFileHolder));
                            try {
                                JSONObject jsonObject = new JSONObject(gson.toJson(googleDriveFileHolder));
                                String newFolderId = jsonObject.getString("id");
                                // The Drive call completes asynchronously, so subscribers learn
                                // the new folder id through this event.
                                EventBus.getDefault().post(new newFolderCreatedEvent(true, newFolderId));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // Failure only writes a log line. No event is posted, so subscribers waiting
                    // for a folder receive nothing.
                    Log.e("NewFolder", "onFailure: " + e.getMessage());
                }
            });
        }
    }

    /**
     * uri is used as a package name. getPackageInfo throws NameNotFoundException when no such
     * package is installed, and that maps to false.
     */
    public boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Builds a timestamp suffix: the year, then month.day_hour.minute.second with no zero padding.
     * Calendar months start at 0, hence the +1. Month index 2, day 5 at 9:07:04 gives 3.5_9.7.4
     * after the year.
     */
    private String getFname() {
        cal = Calendar.getInstance();

        return cal.get(Calendar.YEAR) + "." +
                (cal.get(Calendar.MONTH) + 1) + "." +
                cal.get(Calendar.DAY_OF_MONTH) + "_" +
                cal.get(Calendar.HOUR_OF_DAY) + "." +
                cal.get(Calendar.MINUTE) + "." +
                cal.get(Calendar.SECOND);

    }


    /**
     * Prefills the folder name with one of two prefixes chosen by MainActivity.isWhatsAppImage,
     * followed by getFname. Skip posts a false event whose id is the string null, then finishes
     * the activity. Create hands the text to createNewFolderInGoogleDrive and closes the dialog at
     * once, leaving the outcome to the EventBus event. The dialog is not cancelable, so one of the
     * two buttons must end it.
     */
    public void createNewFolderInGoogleDriveDialog(Activity c) {

        try {
            final Dialog renameDialog = new Dialog(c);

            renameDialog.setContentView(R.layout.custom_create_new_folder_dialog);
            renameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            EditText fileName = renameDialog.findViewById(R.id.file_rename_edit_text);
            TextView renameButton = renameDialog.findViewById(R.id.rename_button3);
            TextView skipButton = renameDialog.findViewById(R.id.rename_button);
            if (MainActivity.isWhatsAppImage)
                fileName.setText("WhatsApp Images " + getFname());
            else
                fileName.setText("Images " + getFname());

            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new newFolderCreatedEvent(false, "null"));
                    renameDialog.dismiss();
                    c.finish();

                }
            });

            renameButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only exactly empty text is rejected; a name of spaces is passed on to Drive.
                    if (!fileName.getText().toString().equals("")) {
                        createNewFolderInGoogleDrive(c, fileName.getText().toString());

                        renameDialog.dismiss();
                    } else {
                        Toast.makeText(c, c.getString(R.string.enter_folder_name), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            renameDialog.setCancelable(false);
            renameDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the media scanner to rescan this path, so media listings catch up with a file that was
     * added, moved or deleted.
     */
    public static void sendBroadcastForFile(Activity activity, File file) {

        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

    }

    /**
     * Runs on the background thread of DummyAsynctask, which is why every toast and list update
     * goes through runOnUiThread. Both branches return early on failure, and the file then stays
     * in the lists shown by NewFilesListActivity.
     */
    public void recoverFile(Activity activity, File file) {
        if (MyCustomUtils.isRecovery(file)) {

            // For recovery-named files, the decoded name up to "::" is the absolute destination path,
            // so the file is moved there by rename instead of being copied.
            String originalPath = replaceWithOriginalExtensions(file.getName()).split("::")[0];
            // Example: _slash_sdcard_slash_a_esh_jpg::5 decodes to /sdcard/a.jpg::5, and the part
            // before :: gives /sdcard/a.jpg. renameTo returns false across file systems or when
            // the target folder is missing, and the method then stops after the toast.
            File originalFile = new File(originalPath);
            if (!file.renameTo(originalFile)) {
                activity.runOnUiThread(() -> Toast.makeText(activity, "File could not be restored", Toast.LENGTH_LONG).show());
                return;
            }
            sendBroadcastForFile(activity, originalFile);
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        Toast.makeText(activity, "File Restored Successfully to " + originalFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Other files are copied, not moved, to Downloads/Backup and Restore All plus the
            // stored folder name, which must start and end with a slash. With the default,
            // photo.jpg lands in .../Download/Backup and Restore All/RestoredData/photo.jpg, and a
            // file already there is overwritten.
            PrefsUtils prefsUtils = new PrefsUtils(activity);
            String folderName = prefsUtils.getFromPrefsWithDefault(PrefConstants.STORE_LOCATION, "/RestoredData/");
            File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All" + folderName + file.getName());
            try {
                makeCopyOfFile(file, outputFile);
            } catch (IOException e) {
                e.printStackTrace();
                activity.runOnUiThread(() -> Toast.makeText(activity, "File could not be restored", Toast.LENGTH_LONG).show());
                return;
            }
            sendBroadcastForFile(activity, outputFile);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "File Restored Successfully to " + outputFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
                }
            });

        }

        // Removal runs on the UI thread because the adapter and recycler view are touched. If
        // those static views are null the refresh throws, and the exception is printed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewFilesListActivity.files.remove(file);
                NewFilesListActivity.originalOldFiles.remove(file);
                try {
                    NewFilesListActivity.showFilesRecyclerView.getRecycledViewPool().clear();
                    NewFilesListActivity.showFilesListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Creates missing parent folders and the target, then streams 1 KB at a time. FileOutputStream
     * truncates an existing target, so it is overwritten. outputf must have a parent directory in
     * its path. Any failure reaches the caller as IOException.
     */
    public static void makeCopyOfFile(File inputf, File outputf) throws IOException {
        if (!outputf.getParentFile().exists())
            outputf.getParentFile().mkdirs();
        if (!outputf.exists())
            outputf.createNewFile();
        try (InputStream in = new FileInputStream(inputf);
             OutputStream out = new FileOutputStream(outputf)) {
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }

    }

    /**
     * A rating above 3 is stored, the store page for this package opens and the activity finishes.
     * A rating of 3 or below swaps in a feedback dialog. Both paths write to the FEEDBACK_RATING
     * preferences. setRating(0) runs before the listener is attached, so it does not trigger the
     * handler.
     */
    public void showRatingBarDialog(final Activity c) {


        Dialog ratingBarDialogue = new Dialog(c);
        ratingBarDialogue.setContentView(R.layout.dialog_rating_bar);
        ratingBarDialogue.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RatingBar ratingBar = ratingBarDialogue.findViewById(R.id.materialRatingBar);
        ratingBar.setNumStars(5);
        ratingBar.setRating(0.0f);

        // Close ends every activity of the task through finishAffinity, while the cancel button
        // only dismisses.
        ratingBarDialogue.findViewById(R.id.tv_close).setOnClickListener(v -> {
            if (!c.isFinishing())
                ratingBarDialogue.dismiss();
            c.finishAffinity();
        });

        ratingBarDialogue.findViewById(R.id.cancel_button).setOnClickListener(view -> {
            if (!c.isFinishing())
                ratingBarDialogue.dismiss();
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                if (rating > 3) {


                    SharedPreferences.Editor settings = c.getSharedPreferences("FEEDBACK_RATING", Context.MODE_PRIVATE).edit();
                    settings.putFloat("rating", rating);
                    settings.apply();


                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + c.getPackageName()));
                    c.startActivity(i);
                    ratingBarDialogue.dismiss();
                    c.finish();

                } else if (rating <= 3) {
                    ratingBarDialogue.dismiss();
                    Dialog feedbackDialog = new Dialog(c);
                    feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    feedbackDialog.setContentView(R.layout.dialog_feedback_rating);
                    (feedbackDialog.findViewById(R.id.cancelButtonFeedback)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            feedbackDialog.dismiss();
                        }
                    });
                    final EditText feedBack = feedbackDialog.findViewById(R.id.feedback_edittext);
                    TextView sendButton = feedbackDialog.findViewById(R.id.submitButtonFeedback);
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (feedBack.getText().toString().length() > 0) {
                                Toast.makeText(c, c.getString(R.string.thankyou_feedback), Toast.LENGTH_SHORT).show();
                                SharedPreferences.Editor settings = c.getSharedPreferences("FEEDBACK_RATING", Context.MODE_PRIVATE).edit();
                                settings.putString("feedback", feedBack.getText().toString());
                                settings.putFloat("rating", rating);
                                settings.apply();
                                feedbackDialog.dismiss();
                                c.finish();

                            } else {
                                Toast.makeText(c, c.getString(R.string.enter_feedback), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    feedbackDialog.setCancelable(false);
                    feedbackDialog.show();
                }
            }
        });


        // Returning true consumes every key, not only back. Back also dismisses and finishes the
        // activity, because the dialog is not cancelable.
        ratingBarDialogue.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ratingBarDialogue.dismiss();
                    c.finish();
                }
                return true;

            }
        });

        ratingBarDialogue.setCancelable(false);
        ratingBarDialogue.show();
    }

    /**
     * getDir returns the app-private directory named by folder. The method builds only the path
     * and does not create the file itself.
     */
    public static String getDataFilePathWithFolder(Context context, String folder, String filePath) {
        File directory = context.getDir(folder, Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return new File(directory, filePath).getAbsolutePath();
    }


    /**
     * True only with an active network that reports connected. A null network info gives false.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }


    /**
     * The installer name is null when none is recorded, and that gives false before contains runs.
     */
    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending"));

        // The package name of the app that has installed your app
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());

        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }


    /**
     * Gives every id in both lists the unselected background and text color. Each id must resolve
     * to a TextView in the current layout, or findViewById returns null and the call throws.
     */
    public void setToDefault(Activity activity, ArrayList<Integer> group1, ArrayList<Integer> group2) {

        for (int group : group1) {
            TextView textView = activity.findViewById(group);
            textView.setBackground(activity.getResources().getDrawable(R.drawable.rounded_corner_text_view));
            textView.setTextColor(activity.getResources().getColor(R.color.unselected_color));
        }

        for (int group : group2) {
            TextView textView = activity.findViewById(group);
            textView.setBackground(activity.getResources().getDrawable(R.drawable.rounded_corner_text_view));
            textView.setTextColor(activity.getResources().getColor(R.color.unselected_color));
        }
    }

    /**
     * A path containing either encoding marker counts as recovery-named, which sends recoverFile
     * down the rename branch. If getAbsolutePath throws, the empty path gives false.
     */
    public static boolean isRecovery(File file) {
        String path = "";
        try {
            path = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path.contains("_slash_") || path.contains("_esh_");
    }

    /**
     * Gives viewId the selected background and white text, and resets every other id in group to
     * the unselected look. viewId may appear in group and is then skipped.
     */
    public void changeViewsBackgrounds(Activity activity, int viewId, ArrayList<Integer> group) {

        TextView view = activity.findViewById(viewId);
        if (view.getBackground() == activity.getResources().getDrawable(R.drawable.rounded_corner_text_view_selected)) {
            Log.e("changeViewsBackgrounds", "View was already selected");
        } else {
            view.setBackground(activity.getResources().getDrawable(R.drawable.rounded_corner_text_view_selected));
            view.setTextColor(activity.getResources().getColor(R.color.white));
            for (int groupViewId : group) {
                TextView groupView = activity.findViewById(groupViewId);
                if (groupViewId != viewId) {
                    groupView.setBackground(activity.getResources().getDrawable(R.drawable.rounded_corner_text_view));
                    groupView.setTextColor(activity.getResources().getColor(R.color.unselected_color));
                }
            }
        }

    }

    /**
     * Decodes the marker scheme: each _slash_ becomes / and each _esh_ plus a listed suffix
     * becomes a dotted extension. _esh_doc is replaced before _esh_docx, so _esh_docx already
     * turns into .docx through that first replace; _esh_ppt covers _esh_pptx the same way.
     * Suffixes not in the list keep their _esh_ form.
     */
    public static String replaceWithOriginalExtensions(String fileName) {

        return fileName.replace("_slash_", "/").replace("_esh_jpg", ".jpg")
                .replace("_esh_jpeg", ".jpeg")
                .replace("_esh_png", ".png")
                .replace("_esh_mp4", ".mp4")
                .replace("_esh_pdf", ".pdf")
                .replace("_esh_wmv", ".wmv")
                .replace("_esh_doc", ".doc")
                .replace("_esh_docx", ".docx")
                .replace("_esh_ppt", ".ppt")
                .replace("_esh_pptx", ".pptx")
                .replace("_esh_mp3", ".mp3")
                .replace("_esh_apk", ".apk");

    }


    /**
     * Called from the delete confirmation on the UI thread, so it shows toasts and refreshes the
     * list directly. A false result from delete still counts as success when the file no longer
     * exists. After the media rescan the file leaves both static lists and the adapter reloads.
     */
    public void deleteFile(Activity activity, File fileToDelete) {
        if (!fileToDelete.delete() && fileToDelete.exists()) {
            Toast.makeText(activity, "File could not be deleted", Toast.LENGTH_LONG).show();
            return;
        }
        sendBroadcastForFile(activity, fileToDelete);
        NewFilesListActivity.files.remove(fileToDelete);
        NewFilesListActivity.originalOldFiles.remove(fileToDelete);

        try {
            NewFilesListActivity.showFilesRecyclerView.getRecycledViewPool().clear();
            NewFilesListActivity.showFilesListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            Toast.makeText(activity, "File Deleted Successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes deletes through deleteFile before dismissing. The dialog only appears while the activity
     * is not finishing.
     */
    public void showDeleteDialog(Activity activity, File file) {

        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle("Delete File");
        dialog.setMessage("Are you sure you want to delete this file?");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteFile(activity, file);
                dialog.dismiss();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!activity.isFinishing())
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Shares a file Uri with any MIME type through a chooser. Any failure to start the chooser is
     * printed and ignored.
     */
    public void startShareIntentForFile(Activity activity, File file1) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            Uri uri = Uri.fromFile(file1);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivity(Intent.createChooser(share, "Share file using"));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Actions for one recovered file: recover runs DummyAsynctask, delete opens the confirmation,
     * and backup hands the file to DriveBackupActivity. Glide loads the file from its path and
     * shows typeImage while loading.
     */
    public void showRecoverDialog(Activity activity, File file, String fileType, Drawable typeImage) {

        final Dialog dialog = new Dialog(activity);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_recover);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        (dialog.findViewById(R.id.dlgCancel)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                dialog.cancel();
            }
        });


        ImageView typeImageView = dialog.findViewById(R.id.typeImage);

        Glide.with(activity).load(file.getAbsolutePath()).placeholder(typeImage).into(typeImageView);


        dialog.findViewById(R.id.imageViewRecover).setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                dialog.dismiss();
                new DummyAsynctask(activity, file).execute("");


            }
        });

        dialog.findViewById(R.id.imageViewDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDeleteDialog(activity, file);
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.imageViewBackup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file goes both into the static FILE_TO_UPLOAD and into the intent extra as a
                // Serializable. The static is set before the activity starts.
                FILE_TO_UPLOAD = file;
                Intent i = new Intent(activity, DriveBackupActivity.class);
                i.putExtra("MY_FILE", file);
                activity.startActivity(i);
                dialog.dismiss();

            }
        });

        if (!activity.isFinishing()) dialog.show();
    }

    /**
     * Maps null to an empty string and returns any other value unchanged.
     */
    public static String checkNullString(String s) {
        return s != null ? s : "";
    }

    /**
     * Wraps recoverFile so the copy or rename runs off the UI thread while a progress dialog
     * covers it. onPreExecute and onPostExecute run on the UI thread.
     */
    private class DummyAsynctask extends AsyncTask<String, String, String> {

        Activity activity;
        File file;
        ProgressDialog progressDialog;

        public DummyAsynctask(Activity activity, File file) {

            this.activity = activity;
            this.file = file;
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Please wait...");
            // The progress bar view exists only once the dialog is shown, so the tint is applied
            // in the show listener.
            progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    ProgressBar pb = progressDialog.findViewById(android.R.id.progress);
                    pb.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!progressDialog.isShowing())
                progressDialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            // recoverFile posts its own toasts and list updates, so the returned empty string
            // carries no result.
            recoverFile(activity, file);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The progress dialog is left alone if the activity is already destroyed.
            if (!activity.isDestroyed()) {
                if (progressDialog != null)
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
            }

        }
    }
}
