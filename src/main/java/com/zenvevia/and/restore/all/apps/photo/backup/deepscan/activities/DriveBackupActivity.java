/*
 * Uploads the file held in Constants.FILE_TO_UPLOAD to Google Drive through the Drive create-file
 * dialog. onCreate captures the file, its MIME type and its display name, then starts Google
 * sign-in with the Drive file scope. When sign-in returns OK, onActivityResult builds the Drive
 * clients from the last signed-in account and starts a chain: create new contents, copy the file's
 * bytes into them, then launch the create-file dialog. The dialog's result leads to
 * NewProgressActivity on success, or closes this screen on cancel. The fields set in onCreate must
 * be filled before that chain reads them.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyAppUtils;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.CreateFileActivityOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.sofit.adshelper.core.AdsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveBackupActivity extends Activity {

    private static final String TAG = "DriveBackupActivity";

    /**
     * Both clients are set only after sign-in returns OK and are null before that, so
     * saveFileToDrive must not run earlier.
     */
    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;

    private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
    private static final int REQUEST_CODE_CREATOR = 2;
    /**
     * Request codes that tell sign-in (0) and the create-file dialog (2) apart in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * File whose bytes are uploaded, read once in onCreate. mimeType and fileName describe it in
     * the Drive metadata, and all three stay null when Constants.FILE_TO_UPLOAD is null.
     */
    private File mFile;
    private String mimeType;
    private String fileName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFile = Constants.FILE_TO_UPLOAD;
        if (mFile != null) {
            // For a recovery file, type and name come from the path with its original extension
            // restored, up to "::". The bytes still come from mFile itself.
            if (MyCustomUtils.isRecovery(mFile)) {
                // split keeps element 0, so a path without "::" is used whole.
                String originalPath = MyCustomUtils.replaceWithOriginalExtensions(mFile.getAbsolutePath()).split("::")[0];
                File file = new File(originalPath);
                mimeType = MyAppUtils.getMimeType(this, Uri.fromFile(file));
                fileName = file.getName();
            } else {
                mimeType = MyAppUtils.getMimeType(this, Uri.fromFile(mFile));
                fileName = mFile.getName();
            }
        }
        // Sign-in starts whether or not a file was found, and its result drives the rest of the
        // flow.
        logIn();
    }

    /**
     * Shows the sign-in screen each time. Its result returns to onActivityResult under
     * REQUEST_CODE_SIGN_IN.
     */
    private void logIn() {
        GoogleSignInClient signInClient = buildGoogleSignInClient();
        startActivityForResult(signInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private GoogleSignInClient buildGoogleSignInClient() {
        // DEFAULT_SIGN_IN plus Drive.SCOPE_FILE, which covers only files the app creates or opens.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();
        return GoogleSignIn.getClient(this, signInOptions);
    }

    /**
     * Two chained steps: create empty contents, then fill them and open the dialog. A failure in
     * either step is logged and closes this screen.
     */
    private void saveFileToDrive(Bitmap mBitmapToSave) {
        mDriveResourceClient
                .createContents()
                .continueWithTask(
                        new Continuation<DriveContents, Task<Void>>() {
                            @Override
                            public Task<Void> then(@NonNull Task<DriveContents> task) throws Exception {
                                // getResult() rethrows when content creation failed, so that
                                // failure passes through to the listener below.
                                return createFileIntentSender(task.getResult());
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w(TAG, "Failed to create new contents.", e);
                                finish();
                            }
                        });
    }

    /**
     * Creates an {@link IntentSender} to start a dialog activity with configured {@link
     * CreateFileActivityOptions} for user to create a new file in Drive.
     */
    private Task<Void> createFileIntentSender(DriveContents driveContents) throws IOException {
        // The file is copied to the Drive contents a buffer at a time, so a large file is never
        // held in memory whole. A read or write error fails the task, and no dialog opens.
        OutputStream outputStream = driveContents.getOutputStream();

        try (InputStream inputStream = new FileInputStream(mFile)) {
            // Reads 8 KB at a time. len can be smaller than the buffer on the last read, so only
            // the first len bytes are written.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        }

        // Title and type come from onCreate, so a recovery file is named and typed by its restored
        // path rather than by mFile's name.
        MetadataChangeSet metadataChangeSet =
                new MetadataChangeSet.Builder()
                        .setMimeType(mimeType)
                        .setTitle(fileName)
                        .build();

        // The dialog opens prefilled with the copied contents and metadata, and the user chooses
        // where the file goes.
        CreateFileActivityOptions createFileActivityOptions =
                new CreateFileActivityOptions.Builder()
                        .setInitialMetadata(metadataChangeSet)
                        .setInitialDriveContents(driveContents)
                        .build();

        // The intent sender is launched inside this continuation, and the dialog's outcome comes
        // back to onActivityResult as REQUEST_CODE_CREATOR.
        return mDriveClient
                .newCreateFileActivityIntentSender(createFileActivityOptions)
                .continueWith(
                        new Continuation<IntentSender, Void>() {
                            @Override
                            public Void then(@NonNull Task<IntentSender> task) throws Exception {
                                startIntentSenderForResult(task.getResult(), REQUEST_CODE_CREATOR, null, 0, 0, 0);
                                return null;
                            }
                        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code is ignored.
        switch (requestCode) {
            case REQUEST_CODE_CREATOR:
                // Called after a file is saved to Drive.
                if (resultCode == RESULT_OK) {
                    Intent newFileIntent = new Intent(DriveBackupActivity.this, NewProgressActivity.class);
                    startActivity(newFileIntent);
                    finish();
                    AdsHelper.showInterstitialAd(this);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    finish();
                }
                break;
            case REQUEST_CODE_SIGN_IN:
                if (resultCode != RESULT_OK) {
                    // Sign-in failed or was cancelled by the user; nothing to upload, so this
                    // screen, which has no layout, closes.
                    finish();
                    return;
                }
                // Both clients use the account that sign-in has just stored. They must exist
                // before saveFileToDrive runs.
                mDriveClient = Drive.getDriveClient(this, GoogleSignIn.getLastSignedInAccount(this));
                mDriveResourceClient =
                        Drive.getDriveResourceClient(this, GoogleSignIn.getLastSignedInAccount(this));
                Bitmap bitmap = MyAppUtils.getBitmapFromFile(mFile);
                saveFileToDrive(bitmap);
        }
    }
}
