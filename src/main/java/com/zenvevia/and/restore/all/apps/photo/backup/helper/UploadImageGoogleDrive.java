/*
 * Uploads one image file to Google Drive through the GoogleApiClient Drive API and hands the final
 * save step to Drive's file-creation screen. signInInGoogleDrive stores the activity and file,
 * then either uploads at once when a connection is already up or builds and connects a client. The
 * connection callbacks drive the rest: onConnected sets the connected flag and calls
 * saveFileToDrive, while onConnectionFailed clears it and shows an error or starts a resolution.
 * Results of the screens it opens go to the stored activity under the request codes below, not to
 * this class.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.SelectionNewActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class UploadImageGoogleDrive implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {


    private static final String TAG = "UploadImageGoogleDrive";

    private static final int REQUEST_CODE_SIGN_IN = 0;
    /**
     * The request code under which the Drive file-creation screen returns its result to the
     * activity.
     */
    private static final int REQUEST_CODE_CREATOR = 2;
    /**
     * The request code under which a connection resolution screen returns its result to the
     * activity.
     */
    private static final int REQUEST_CODE_RESOLUTION = 3;

    /**
     * Set by signInInGoogleDrive. saveFileToDrive and onConnectionFailed both need it, so that
     * method must run first.
     */
    Activity context;


    private GoogleSignInClient mGoogleSignInClient;
    private DriveServiceHelper mDriveServiceHelper;
    File file;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set true in onConnected and false in onConnectionFailed. A suspended connection leaves it
     * unchanged.
     */
    private boolean isApiConnected;

    NotificationManager mNotificationManager;


    public UploadImageGoogleDrive() {


    }


    public int totalFilesUploaded = 0;
    Boolean fileUploaded = false;


    /**
     * Needs file and mGoogleApiClient set and connected. The work after decoding is asynchronous
     * and finishes in the callback below.
     */
    private void saveFileToDrive() {

        Log.e("UploadImageGoogleDrive", "saveFileToDrive() Creating new content.");

        // The toasts only report whether the file exists; the upload goes ahead only for a file
        // that decodes as an image.
        if (file.exists()) {
            Toast.makeText(SelectionNewActivity.context, R.string.exist, Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(SelectionNewActivity.context, R.string.not_exist, Toast.LENGTH_SHORT).show();
        }


        // The file is decoded at its full size, and a file that cannot be decoded ends the upload
        // without any message.
        final Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (image == null) {
            return;
        }


        // Asks Drive for an empty contents buffer; the callback runs after the request completes.
        Drive.DriveApi.newDriveContents(mGoogleApiClient).setResultCallback(new ResultCallback<DriveApi.DriveContentsResult>() {
            @Override
            public void onResult(DriveApi.DriveContentsResult result) {
                // If the operation was not successful, we cannot do anything
                // and must
                // fail.
                if (!result.getStatus().isSuccess()) {
                    Log.e("UploadImageGoogleDrive", "Failed to create new content!.");
                    return;
                }
                Log.e("UploadImageGoogleDrive", "New content has been created.");
                Log.e("UploadImageGoogleDrive", "onResult: " + file.getName());

                OutputStream outputStream = result.getDriveContents().getOutputStream();
                // Write the bitmap data from it.
                ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();

                // The image is re-encoded as JPEG at quality 100 whatever its source format, so
                // the uploaded bytes are not the original file, though the title keeps the
                // original name.
                image.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
                try {
                    // A failed write is only logged; the creation screen is still launched with
                    // whatever was written.
                    outputStream.write(bitmapStream.toByteArray());
                } catch (IOException e1) {
                    Log.e("UploadImageGoogleDrive", "Unable to write file contents.");
                }
                // Create the initial metadata - MIME type and title.
                MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder().setMimeType("image/jpg").setTitle(file.getName()).build();
                // Create an intent for the file chooser, and start it.
                IntentSender intentSender = Drive.DriveApi
                        .newCreateFileActivityBuilder()
                        .setInitialMetadata(metadataChangeSet)
                        .setInitialDriveContents(result.getDriveContents())
                        .build(mGoogleApiClient);
                try {

                    // The user picks the location and confirms the save in this screen, and the
                    // outcome arrives in the activity's onActivityResult.
                    context.startIntentSenderForResult(
                            intentSender, REQUEST_CODE_CREATOR, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("UploadImageGoogleDrive", "Failed to launch file chooser.");
                }
            }
        });
    }


    /**
     * Entry point. Each call replaces the stored activity and file, and later callbacks act on the
     * most recent pair.
     */
    public void signInInGoogleDrive(Activity context, File file) {
        this.context = context;
        this.file = file;

        Log.e("UploadImageGoogleDrive", "signInInGoogleDrive: File: "+file.getName());
        if (isApiConnected) {

            saveFileToDrive();

        } else {

            // The account is used only in the branch that builds a DriveServiceHelper.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // Without a sign-in client, any earlier API client is disconnected and a fresh one is
            // built with this object as its listener for connection events.
            if (mGoogleSignInClient == null) {

                if (mGoogleApiClient != null) {
                    mGoogleApiClient.disconnect();
                }
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addApi(Drive.API)
                        .addScope(Drive.SCOPE_FILE)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .build();
                Log.d(TAG, "onStart: before signin");

            } else {
                mDriveServiceHelper = new DriveServiceHelper(
                        DriveServiceHelper.getGoogleDriveService(context, account, "Backup and Restore All"));

                Toast.makeText(context, "Email: " + account.getEmail(), Toast.LENGTH_SHORT).show();

            }
            // Both branches connect. In the second branch, the client comes from an earlier call
            // or from buildGoogleSignInClient.
            mGoogleApiClient.connect();
        }
    }

    /**
     * Reads the sign-in result from the returned intent. On success nothing happens; on failure
     * the error is logged.
     */
    public void handleSignInResult(Intent result) {

        Log.d(TAG, "handleSignInResult: ");
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Unable to sign in.", e);
                    }
                });
    }

    /**
     * Builds the sign-in client and a new API client but launches no sign-in screen.
     */
    private void signIn() {
        Log.e(TAG, "Start sign in");
        mGoogleSignInClient = buildGoogleSignInClient();
    }


    /**
     * Asks for the Drive file scope and the email address. It also replaces mGoogleApiClient, so
     * the context must already be set.
     */
    private GoogleSignInClient buildGoogleSignInClient() {
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();

        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        return GoogleSignIn.getClient(context, signInOptions);
    }


    /**
     * Every successful connection starts an upload of the current file.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.e(TAG, "onConnected: ");
        isApiConnected = true;
        saveFileToDrive();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e(TAG, "onConnectionSuspended: ");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "onConnectionFailed: ");
        isApiConnected = false;
        // With no resolution, a platform error dialog is shown and nothing is retried.
        if (!connectionResult.hasResolution()) {
            // show the localized error dialog.
            GoogleApiAvailability.getInstance().getErrorDialog(context, connectionResult.getErrorCode(), 0).show();
            return;
        }
        try {
            // The resolution result goes to the activity under REQUEST_CODE_RESOLUTION, and this
            // class does not reconnect by itself.
            connectionResult.startResolutionForResult(context, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            Log.e(TAG, "Exception while starting resolution activity. " + e.getMessage());
        }

    }
}
