/*
 * Gives every Drive screen one sign-in flow. onStart either reuses the last signed-in account or
 * launches the sign-in screen with the Drive file scope, and both paths end in
 * initializeDriveClient, which builds both clients and calls the subclass's onDriveClientReady.
 * The three pickers share pickItem, which stores a TaskCompletionSource in a field and launches
 * Drive's open-file screen; onActivityResult later completes that task with the picked DriveId or
 * an error. Subclasses must pick only after onDriveClientReady, because pickItem uses
 * mDriveClient.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Arrays;
import java.util.List;

/**
 * Base of the screens that read Drive: signs in when the screen starts, builds the Drive
 * clients, then calls onDriveClientReady. The pickers open Drive's open-file screen and give the
 * picked item's id.
 */
public abstract class BaseDemoActivity extends Activity {

    /**
     * These request codes keep the two results apart in onActivityResult, so they must stay
     * distinct.
     */
    protected static final int REQUEST_CODE_SIGN_IN = 0;
    protected static final int REQUEST_CODE_OPEN_ITEM = 1;

    private DriveClient mDriveClient;
    private DriveResourceClient mDriveResourceClient;
    /**
     * Holds the pending pick. Each pickItem call replaces it, so only the latest pick's task can
     * complete.
     */
    private TaskCompletionSource<DriveId> mOpenItemTaskSource;

    /** Called once the Drive clients exist. */
    protected abstract void onDriveClientReady();

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back from the sign-in or open-file screen starts this screen again: sign in once.
        if (mDriveResourceClient == null) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            if (account != null) {
                initializeDriveClient(account);
            } else {
                GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();
                startActivityForResult(GoogleSignIn.getClient(this, signInOptions).getSignInIntent(), REQUEST_CODE_SIGN_IN);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            // A cancelled or failed sign-in closes the screen, since nothing here can run without
            // an account.
            if (resultCode != RESULT_OK) {
                showMessage("Sign in failed");
                finish();
                return;
            }
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(this, this::initializeDriveClient)
                    .addOnFailureListener(this, e -> {
                        showMessage("Sign in failed");
                        finish();
                    });
        } else if (requestCode == REQUEST_CODE_OPEN_ITEM && mOpenItemTaskSource != null) {
            if (resultCode == RESULT_OK && data != null) {
                DriveId driveId = data.getParcelableExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID);
                mOpenItemTaskSource.setResult(driveId);
            } else {
                // A cancelled picker or a missing result intent fails the task, so the caller's
                // failure listener runs.
                mOpenItemTaskSource.setException(new RuntimeException("No file selected"));
            }
        }
    }

    /**
     * Both clients are built on the application context. Setting mDriveResourceClient here is what
     * stops onStart from signing in again the next time the screen starts.
     */
    private void initializeDriveClient(GoogleSignInAccount account) {
        mDriveClient = Drive.getDriveClient(getApplicationContext(), account);
        mDriveResourceClient = Drive.getDriveResourceClient(getApplicationContext(), account);
        onDriveClientReady();
    }

    protected Task<DriveId> pickTextFile() {
        return pickItem(Arrays.asList("text/plain", "text/xml", "application/xml"), "Select a backup file");
    }

    protected Task<DriveId> pickImageFile() {
        return pickItem(Arrays.asList("image/png", "image/jpeg"), "Select an image");
    }

    protected Task<DriveId> pickApkFile() {
        return pickItem(Arrays.asList("application/vnd.android.package-archive"), "Select an app");
    }

    /**
     * For example, pickImageFile limits the picker to PNG and JPEG and titles it "Select an
     * image"; the returned task then resolves with the chosen file's DriveId.
     */
    private Task<DriveId> pickItem(List<String> mimeTypes, String title) {
        mOpenItemTaskSource = new TaskCompletionSource<>();
        OpenFileActivityOptions options = new OpenFileActivityOptions.Builder()
                .setMimeType(mimeTypes)
                .setActivityTitle(title)
                .build();
        mDriveClient.newOpenFileActivityIntentSender(options)
                .addOnSuccessListener(this, intentSender -> {
                    try {
                        // Flags and extra values of 0 launch the sender unchanged, and its result
                        // comes back under REQUEST_CODE_OPEN_ITEM.
                        startIntentSenderForResult(intentSender, REQUEST_CODE_OPEN_ITEM, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        mOpenItemTaskSource.setException(e);
                    }
                });
        return mOpenItemTaskSource.getTask();
    }

    protected void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    protected DriveResourceClient getDriveResourceClient() {
        return mDriveResourceClient;
    }
}
