/*
 * Uploads one file to Google Drive and shows a toast when the chain of calls ends. onCreate fixes
 * the file, then signInInGoogleDrive either starts the sign-in flow or builds the Drive helper and
 * goes on. A successful sign-in result calls signInInGoogleDrive again, which re-reads the
 * account. uploadToApplicationFolder creates the Drive folder when the preference flag is missing
 * and stores its id, or else reuses the stored id, and uploadBackupFile sends the file into that
 * folder. Sign-in, folder and upload failures all end in closeWith.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.PrefrencesKeys;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyAppUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

/**
 * Uploads one backup file into the app's Drive folder: the "path" extra (AppListActivity's APK),
 * else BackupActivity.pathToBackupFile. Signs in first when no account is signed in.
 */
public class UploadActivity extends Activity {

    private static final String TAG = "UploadActivity";
    /**
     * Matched in onActivityResult to recognise the sign-in result.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * Set only when an account is found, which happens before uploadToApplicationFolder and
     * uploadBackupFile use it.
     */
    private DriveServiceHelper mDriveServiceHelper;
    final PrefrencesKeys prefrencesKeys = new PrefrencesKeys();
    /**
     * Chosen in onCreate before any Drive call, so every later step uploads the same file.
     */
    private File backupFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload);

        String path = getIntent().getStringExtra("path");
        // The "path" extra wins; without it the static BackupActivity.pathToBackupFile must
        // already hold a path, since a null path makes the File constructor throw.
        backupFile = new File(path != null ? path : BackupActivity.pathToBackupFile);
        signInInGoogleDrive();
    }

    private void signInInGoogleDrive() {
        // A null account means nobody is signed in, so the sign-in screen is started; otherwise
        // the upload chain starts at once.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        if (account == null) {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestEmail()
                            .build();
            // The result comes back to onActivityResult under REQUEST_CODE_SIGN_IN.
            startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), REQUEST_CODE_SIGN_IN);
        } else {
            mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(
                    getApplicationContext(), account, "Backup and Restore All"));
            uploadToApplicationFolder();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                // The returned account is not used here; on success signInInGoogleDrive reads the
                // last signed-in account again.
                GoogleSignIn.getSignedInAccountFromIntent(resultData)
                        .addOnSuccessListener(this, new OnSuccessListener<GoogleSignInAccount>() {
                            @Override
                            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                                signInInGoogleDrive();
                            }
                        })
                        .addOnFailureListener(this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "Unable to sign in.", e);
                                closeWith(R.string.sign_in_failed);
                            }
                        });
            } else {
                // A cancelled sign-in or a result without data closes the activity.
                closeWith(R.string.sign_in_failed);
            }
        }
    }

    /** The app's folder is created once; its id is kept with the flag, as UploadActivityImages does. */
    private void uploadToApplicationFolder() {
        // The stored flag defaults to "notCreated", so a first run, or cleared preferences,
        // creates the folder; any other value reuses the saved id.
        if (prefrencesKeys.getPref(this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_CREATED, "notCreated").equals("notCreated")) {
            mDriveServiceHelper.createFolder("Backup and Restore All", null)
                    .addOnSuccessListener(this, new OnSuccessListener<GoogleDriveFileHolder>() {
                        @Override
                        public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                            prefrencesKeys.setPref(UploadActivity.this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_CREATED, "Created");
                            // The id is saved next to the flag so later uploads skip creating the
                            // folder.
                            prefrencesKeys.setPref(UploadActivity.this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_ID, googleDriveFileHolder.getId());
                            uploadBackupFile(googleDriveFileHolder.getId());
                        }
                    })
                    .addOnFailureListener(this, uploadFailed);
        } else {
            uploadBackupFile(prefrencesKeys.getPref(this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_ID, "notCreated"));
        }
    }

    private void uploadBackupFile(String folderId) {
        Log.e(TAG, "Uploading: " + backupFile.getAbsolutePath() + " In Folder: " + folderId);
        // The MIME type is looked up from the file's URI before the upload.
        mDriveServiceHelper.uploadFile(backupFile, MyAppUtils.getMimeType(this, Uri.fromFile(backupFile)), folderId)
                .addOnSuccessListener(this, new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                        closeWith(R.string.backup_uploaded);
                    }
                })
                .addOnFailureListener(this, uploadFailed);
    }

    /**
     * Shared by folder creation and upload; it logs only the exception's message and closes with
     * upload_failed.
     */
    private final OnFailureListener uploadFailed = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            Log.e(TAG, "onFailure: uploading: " + e.getMessage());
            closeWith(R.string.upload_failed);
        }
    };

    /**
     * Shows the message, then finishes; the toast stays visible after the activity closes.
     */
    private void closeWith(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        finish();
    }
}
