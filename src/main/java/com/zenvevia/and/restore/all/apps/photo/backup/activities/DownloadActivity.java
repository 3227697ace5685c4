/*
 * Lets the user pick one file from Google Drive, downloads it with a progress bar, saves it under
 * a category folder in the public Downloads directory and then opens RestoreActivity. The integer
 * extra "opt", read in onCreate, steers each step: which picker onDriveClientReady uses, which
 * subfolder and file name onContents writes to, and whether this screen closes after the hand-off.
 * onDriveClientReady depends on onCreate having run first, since it reads opt and the progress bar
 * set there. The save folder lives in the static savePath and this instance in the static thisAct,
 * so both are reachable outside the instance.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadActivity extends BaseDemoActivity {
    private static final String TAG = "RetrieveWithProgress";
    private DriveId mDriveId;
    /**
     * Folder of the latest download, always ending in a slash; being static, it outlives this
     * instance, and for an opt with no matching case it keeps whatever an earlier download set, or
     * stays null.
     */
    public static String savePath;
    private ProgressBar mProgressBar;
    private ExecutorService mExecutorService;
    public static TextView downloadMessage;

    /**
     * The most recently created instance, the one finishActivity closes.
     */
    public static Activity thisAct;
    Calendar cal;
    /**
     * Category code from the launching intent, 0 when absent; 0 and any code not listed below fall
     * into the text-file picker and the CloudBackup.xml branch.
     */
    private int opt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloading);
        thisAct = this;
        downloadMessage = findViewById(R.id.download_message);


        opt = getIntent().getIntExtra("opt", 0);

        mProgressBar = findViewById(R.id.progressBar);
        // The bar is scaled as a percentage to match the 0 to 100 values computed in onProgress.
        mProgressBar.setMax(100);
        mExecutorService = Executors.newSingleThreadExecutor();
    }
    /**
     * Closes the instance stored in thisAct; any exception, including one from a null thisAct, is
     * printed and swallowed.
     */
    public static void finishActivity(){
        try {
            thisAct.finish();
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onDriveClientReady() {
        // Chooses the picker by opt: 4 opens the APK picker, 2 and 7 the image picker, anything
        // else the text picker; each success stores the id and starts the download, and each
        // failure or cancel shows a message and closes the screen.
        if (opt == 4) {
            pickApkFile()
                    .addOnSuccessListener(
                            this,
                            new OnSuccessListener<DriveId>() {
                                @Override
                                public void onSuccess(DriveId driveId) {
                                    mDriveId = driveId;
                                    retrieveContents(mDriveId.asDriveFile());

                                }
                            })
                    .addOnFailureListener(
                            this,
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e(TAG, "No file selected", e);
                                    showMessage(getString(R.string.file_not_selected));
                                    finish();
                                }
                            });

        } else if (opt == 2 || opt == 7) {
            pickImageFile()
                    .addOnSuccessListener(
                            this,
                            new OnSuccessListener<DriveId>() {
                                @Override
                                public void onSuccess(DriveId driveId) {
                                    mDriveId = driveId;
                                    retrieveContents(mDriveId.asDriveFile());
                                    Log.e("driveResourceId", driveId.getResourceId());

                                }
                            })
                    .addOnFailureListener(
                            this,
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e(TAG, "No file selected", e);
                                    showMessage(getString(R.string.file_not_selected));
                                    finish();
                                }
                            });

        } else {
            pickTextFile()
                    .addOnSuccessListener(
                            this,
                            new OnSuccessListener<DriveId>() {
                                @Override
                                public void onSuccess(DriveId driveId) {
                                    mDriveId = driveId;
                                    retrieveContents(mDriveId.asDriveFile());
                                    try {
                                        String driveResourceId = driveId.getResourceId();
                                        Log.e("driveResourceId", driveResourceId);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                    .addOnFailureListener(
                            this,
                            new OnFailureListener() {
                                @Override
                                public void onFailure(Exception e) {
                                    Log.e(TAG, "No file selected", e);
                                    showMessage(getString(R.string.file_not_selected));
                                    finish();
                                }
                            });
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the single-thread executor created in onCreate.
        mExecutorService.shutdown();
    }

    private void retrieveContents(final DriveFile file) {
        OpenFileCallback myCallback = new OpenFileCallback() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
                // Multiplies before dividing so integer division still yields a whole percent,
                // done in long so the product does not overflow: 512 of 2048 bytes gives 51200 /
                // 2048 = 25.
                final int progress = (int) ((bytesDownloaded * 100) / bytesExpected);
                Log.e(TAG, String.format("Loading progress: %d percent", progress));
                Log.e("name", file.toString());


                mProgressBar.setProgress(progress);
            }

            @Override
            public void onContents(DriveContents driveContents) {
                // The content has fully arrived, so the bar is forced to 100 whatever the last
                // progress event reported.
                mProgressBar.setProgress(100);
                // the same stream is read by the reader and written to the file
                InputStream inputStream = driveContents.getInputStream();
                try (BufferedReader reader =
                             new BufferedReader(new InputStreamReader(inputStream))) {

                    // Makes the shared top-level folder with a single-level mkdir; the category
                    // subfolder is created below it.
                    File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All");

                    if (!imageDir.exists()) { //if the path not exist
                        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All").mkdir(); //create folder
                    }


                    // Maps opt to a category subfolder: 1 Contacts, 2 and 7 Images, 3 and 12
                    // CallLogs, 4 Apps, 5 Calendar, 11 Sms.
                    if (opt == 1) {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/Contacts/";
                    }
                    if (opt == 2 || opt == 7) {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/Images/";
                    }
                    if (opt == 3) {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/CallLogs/";
                    }

                    if (opt == 4) {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/Apps/";
                    }

                    if (opt == 5) {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/Calendar/";
                    }
                    if (opt == 11) {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/Sms/";
                    }

                    if (opt == 12) {
                        savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/CallLogs/";
                    }


                    // mkdirs also creates any missing parent; its result is only logged and any
                    // exception here is ignored, so the write below runs either way.
                    try {
                        if (savePath != null) {
                            File folder = new File(savePath);
                            if (savePath.length() > 0) {
                                if (!folder.exists()) {
                                    boolean dirCreated = folder.mkdirs();

                                    Log.e(TAG, "onContents: creating folder " + dirCreated);
                                } else {
                                    Log.e(TAG, "onContents: folder already created");
                                }
                            }
                        }

                    } catch (Exception e) {
                    }


                    // Images get a timestamped name so repeated downloads do not overwrite each
                    // other unless they land in the same second; savePath already ends in a slash,
                    // so this path has a doubled separator.
                    if (opt == 2 || opt == 7) {
                        File savedFile = new File(savePath + "/image_" + getFname() + ".png");
                        writeStreamToFile(inputStream, savedFile);
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        // Asks the media scanner to index the new image so it shows up in gallery
                        // apps.
                        Intent intent =
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile));
                        sendBroadcast(intent);

                    }
                    else if (opt == 4) {

                        // APKs are named by timestamp alone, in the Apps folder that
                        // DownloadedAppListActivity scans.
                        File savedFile = new File(savePath + getFname() + ".apk");
                        writeStreamToFile(inputStream, savedFile);


                    } else if (opt == 5) {
                        // The calendar file has a fixed name, so each download replaces the
                        // previous one.
                        File savedFile = new File(savePath + "DCalendar.txt");
                        writeStreamToFile(inputStream, savedFile);
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                    } else {

                        // Creates the folder again if missing, with a single-level mkdir; every
                        // remaining category saves as CloudBackup.xml, replacing any earlier copy
                        // in that folder.
                        if (!new File(savePath).exists()) {
                            new File(savePath).mkdir();
                        }
                        File savedFile = new File(savePath + "CloudBackup.xml");
                        writeStreamToFile(inputStream, savedFile);
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                    }

                    // Releases the Drive contents once the file has been written.
                    getDriveResourceClient().discardContents(driveContents);

                    try {
                        // Hands off to RestoreActivity with the same opt; only opt 1 also closes
                        // this screen, so for other categories it stays on the back stack.
                        Intent i = new Intent(DownloadActivity.this, RestoreActivity.class);
                        i.putExtra("opt", opt);
                        startActivity(i);
                        if (opt == 1) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (IOException e) {
                    // On a read or write failure the contents are still released before reporting
                    // through onError, which closes the screen.
                    getDriveResourceClient().discardContents(driveContents);
                    onError(e);
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Unable to read contents", e);
                showMessage(getString(R.string.read_failed));
                finish();
            }
        };

        // Opens the file read-only; the callback receives progress events, then either the
        // contents or an error.
        getDriveResourceClient().openFile(file, DriveFile.MODE_READ_ONLY, myCallback);

    }

    /**
     * Builds a local-time stamp as year.month.day_hour.minute.second with no zero padding; MONTH
     * is zero-based, so 1 is added, and a time of 9:05:07 comes out as 9.5.7.
     */
    private String getFname() {
        cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = (cal.get(Calendar.MONTH)) + 1;
        int date = cal.get(Calendar.DATE);
        int hr = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        return year + "." + month + "." + date + "_" + hr + "." + min + "." + sec;
    }

    /**
     * Copies the stream to the file in 4 KiB chunks until read returns -1; try-with-resources
     * closes the output, the input is left open for the caller, and every IOException is printed
     * and rethrown.
     */
    void writeStreamToFile(InputStream input, File file) throws IOException {
        try {
            try (OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[4 * 1024]; // or other buffer size
                int read;

                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }
}
