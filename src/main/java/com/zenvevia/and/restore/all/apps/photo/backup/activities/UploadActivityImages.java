/*
 * Uploads the images picked in MainActivity.selectedImages to Google Drive. onCreate asks for
 * storage read permission. signInInGoogleDrive then either uses the last signed-in account or runs
 * the sign-in activity and comes back through onActivityResult and handleSignInResult. Once a
 * Drive helper exists, uploadFiles starts the one-time root folder creation and opens the
 * folder-choice dialog. The dialog's answer arrives as a newFolderCreatedEvent, received only
 * between onStart and onStop, and storeFilesInGoogleDrive starts one upload per image, finishing
 * the screen when the success count reaches the number of selected images.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.events.newFolderCreatedEvent;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.PrefrencesKeys;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

public class UploadActivityImages extends Activity {

    private static final String TAG = "UploadActivityImages";
    /**
     * Request code for the sign-in activity; onActivityResult matches it to send the result to
     * handleSignInResult.
     */
    private static final int REQUEST_CODE_SIGN_IN = 0;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Static, so it is shared by every instance and reachable from other classes; it is set in
     * signInInGoogleDrive and must be set before folder creation or any upload runs.
     */
    public static DriveServiceHelper mDriveServiceHelper;
    /**
     * Reads and writes the GOOGLE_DRIVE_PREF values that record whether the root folder exists and
     * what its id is; both reads in this class default to "notCreated".
     */
    final PrefrencesKeys prefrencesKeys = new PrefrencesKeys();
    /**
     * Assigned only when the storage permission is granted; the completion toast uses it.
     */
    Context context;
    /**
     * Counts successful upload callbacks for this activity instance and is never reset, so it is
     * compared against the full selection size.
     */
    public int totalFilesUploaded = 0;
    /**
     * The root folder's creation, while this screen creates it; uploads to the root wait for it.
     */
    private Task<GoogleDriveFileHolder> rootFolderCreation;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_upload);


        // Nothing else starts the flow: on denial only a toast is shown and the screen stays open
        // without signing in or uploading.
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        context = UploadActivityImages.this;
                        signInInGoogleDrive();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        Toast.makeText(UploadActivityImages.this, R.string.this_app_need_storage_permission, Toast.LENGTH_SHORT).show();
                    }
                })
                .setPermissions(READ_EXTERNAL_STORAGE)
                .check();

    }


    private void createApplicationFolderInGoogleDrive() {
        // Creates the root folder only while the stored flag is still "notCreated"; a success
        // stores "Created" and the id, so later runs skip this block, while a failure is only
        // logged and leaves the flag for the next run.
        if (prefrencesKeys.getPref(this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_CREATED, "notCreated").equals("notCreated")) {
            // The add-listener calls return the same task, so the field holds the creation task
            // itself for onNewFolderCreatedEvent to wait on.
            rootFolderCreation = mDriveServiceHelper.createFolder("Backup and Restore All", null)
                    .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                        @Override
                        public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                            Gson gson = new Gson();
                            Log.e(TAG, "onSuccess Folder: " + gson.toJson(googleDriveFileHolder));
                            // Round-trips the holder through Gson JSON to read its "id" key; on a
                            // JSONException neither preference is written, so the folder still
                            // counts as not created.
                            String jsonFolderObj = gson.toJson(googleDriveFileHolder);
                            try {
                                JSONObject jsonObject = new JSONObject(jsonFolderObj);
                                String folderID = jsonObject.getString("id");
                                prefrencesKeys.setPref(UploadActivityImages.this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_CREATED, "Created");
                                prefrencesKeys.setPref(UploadActivityImages.this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_ID, folderID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.e(TAG, "onFailure: creating root folder: " + e.getMessage());

                }
            });
        }
    }

    /**
     * Reads the file-system path from the media store DATA column. Returns null when the query
     * yields no cursor or no row, or the column is empty.
     */
    public String getPath(Uri uri) {
        // resolve the file path through the media store
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // moveToFirst is false on an empty result, giving null instead of reading a row that isn't
        // there.
        String path = cursor.moveToFirst() ? cursor.getString(column_index) : null;
        cursor.close();
        return path;
    }

    /**
     * Starts one upload task per Uri without waiting for earlier ones, so success callbacks can
     * arrive in any order; each file is sent with the "image/jpeg" type whatever its real format.
     */
    private void storeFilesInGoogleDrive(String folderIDStr, final List<Uri> listOfAppFiles) {
        for (int i = 0; i < listOfAppFiles.size(); i++) {

            // A Uri with no resolvable path, or whose path no longer exists on disk, is skipped
            // with a log line and no upload is started for it.
            String path = getPath(listOfAppFiles.get(i));
            final File uploadingFile = path == null ? null : new File(path);
            if (uploadingFile != null && uploadingFile.exists()) {
                Log.e(TAG, "Uploading: Image Name: " + uploadingFile.getName());
                Log.e(TAG, "Uploading: Image Address: " + uploadingFile.getAbsolutePath());
                Log.e(TAG, "Uploading: In Folder: " + folderIDStr);
                mDriveServiceHelper.uploadFile(uploadingFile, "image/jpeg", folderIDStr)
                        .addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                            @Override
                            public void onSuccess(GoogleDriveFileHolder googleDriveFileHolder) {
                                Gson gson = new Gson();
                                String json = gson.toJson(googleDriveFileHolder);
                                Log.e(TAG, "onSuccess: " + json);
                                totalFilesUploaded++;
                                Log.e(TAG, "onSuccess: total Files Uploaded: " + totalFilesUploaded);
                                // Compares against MainActivity.selectedImages, which is the same
                                // list that onNewFolderCreatedEvent passes in. For example, with
                                // three selected images the activity finishes after the third
                                // success callback.
                                if (totalFilesUploaded == MainActivity.selectedImages.size()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, R.string.files_uploaded_success, Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                    });

                                }

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed upload is only logged and does not increase
                                // totalFilesUploaded.
                                Log.e(TAG, "onFailure: file Uploading: " + e.getMessage());
                            }
                        });
            } else {
                Log.e(TAG, "onClick: file not exist");
            }
        }
    }

    /**
     * Makes sure the root folder exists, then opens the folder-choice dialog. The upload itself
     * starts later, in onNewFolderCreatedEvent, when a newFolderCreatedEvent arrives.
     */
    public void uploadFiles(final List<Uri> listOfAppFiles) {
        // Folder creation runs asynchronously, so the dialog opens before it finishes;
        // onNewFolderCreatedEvent covers the case where the root folder is chosen before its id is
        // stored.
        createApplicationFolderInGoogleDrive();
        new MyCustomUtils().createNewFolderInGoogleDriveDialog(this);

    }

    private void signInInGoogleDrive() {
        // before upload files we need to login user
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(getApplicationContext());
        // getLastSignedInAccount gives null when no account is signed in; signIn then launches the
        // sign-in activity, and this method is called again from handleSignInResult after a
        // success.
        if (account == null) {
            signIn();
        } else {
            // The helper is built from the signed-in account and the application name, and must
            // exist before uploadFiles, which leads to calls on it.
            mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(
                    getApplicationContext(), account, "Backup and Restore All"));
            uploadFiles(MainActivity.selectedImages);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent resultData) {
        // Only the sign-in request code is handled; a cancelled or failed sign-in is just logged,
        // leaving the screen open with nothing uploaded.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (resultCode == Activity.RESULT_OK && resultData != null) {
                    handleSignInResult(resultData);
                } else {
                    Log.d(TAG, "onActivityResult: " + "RESULT_NOT_OK");
                }
                break;


        }
        // Called for every request code, including the sign-in one.
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    /**
     * Handles the {@code result} of a completed sign-in activity initiated from {@link
     * #startActivityForResult(Intent, int)}.
     */
    private void handleSignInResult(Intent result) {
        Log.d(TAG, "handleSignInResult: ");
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        // Re-enters signInInGoogleDrive instead of using the returned account,
                        // relying on the account GoogleSignIn now holds as last signed in.
                        signInInGoogleDrive();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.e(TAG, "Unable to sign in.", exception);
                    }
                });
    }

    private void signIn() {
        Log.e(TAG, "Start sign in");
        // A fresh client is built on each sign-in attempt and kept in mGoogleSignInClient.
        mGoogleSignInClient = buildGoogleSignInClient();
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), REQUEST_CODE_SIGN_IN);
    }

    private GoogleSignInClient buildGoogleSignInClient() {
        // Adds the Drive file scope, which covers files this app creates or opens, and the email
        // request on top of the default sign-in options.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .requestEmail()
                        .build();
        return GoogleSignIn.getClient(this, signInOptions);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so folder events posted while the screen is
        // stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This registration is what lets onNewFolderCreatedEvent receive the dialog's event.
        EventBus.getDefault().register(this);
    }

    /**
     * Handles the folder-choice event. Uses the new folder's id when one was created; otherwise
     * uses the stored root folder id, or, while none is saved, the root folder this screen is
     * creating, once it is created.
     */
    @Subscribe
    public void onNewFolderCreatedEvent(newFolderCreatedEvent newFolderCreatedEvent) {
        String folderID;
        if (newFolderCreatedEvent.isFolderCreated()) {
            folderID = newFolderCreatedEvent.getFolderId();
        } else {
            Log.e(TAG, "onNewFolderCreatedEvent: on root folder");
            folderID = prefrencesKeys.getPref(this, PrefrencesKeys.GOOGLE_DRIVE_PREF, PrefrencesKeys.GOOGLE_DRIVE_FOLDER_ID, "notCreated");
            // Chosen when the root folder creation started in this run hasn't stored its id yet;
            // the listener still runs if the task has already succeeded, and never runs if it
            // fails.
            if (folderID.equals("notCreated") && rootFolderCreation != null) {
                rootFolderCreation.addOnSuccessListener(new OnSuccessListener<GoogleDriveFileHolder>() {
                    @Override
                    public void onSuccess(GoogleDriveFileHolder rootFolder) {
                        storeFilesInGoogleDrive(rootFolder.getId(), MainActivity.selectedImages);
                    }
                });
                // Returns so the upload is started only by the listener and not also with the
                // "notCreated" default as the folder id.
                return;
            }
        }
        // Reached with the new folder's id or the stored root folder id; both paths upload the
        // whole MainActivity.selectedImages list.
        storeFilesInGoogleDrive(folderID, MainActivity.selectedImages);
    }
}
