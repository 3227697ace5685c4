/*
 * Once signed in, asks the user to pick a text or XML file through pickTextFile, deletes that item
 * with the Drive resource client, shows the outcome and closes. Every path, including a cancelled
 * pick, ends with finish.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.util.Log;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * After sign-in, the user picks a Drive file in Drive's open-file screen; it is deleted and the
 * screen says so.
 */
public class DeleteFileActivity extends BaseDemoActivity {

    private static final String TAG = "DeleteFileActivity";

    @Override
    protected void onDriveClientReady() {
        // Only plain-text and XML types are offered in the picker, so files of other types cannot
        // be chosen for deletion here.
        pickTextFile()
                .addOnSuccessListener(this, new OnSuccessListener<DriveId>() {
                    @Override
                    public void onSuccess(DriveId driveId) {
                        deleteFile(driveId);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // This failure is either the RuntimeException that onActivityResult raises
                        // when the picker is cancelled, or an error from launching the picker.
                        Log.e(TAG, "No file selected", e);
                        showMessage(getString(R.string.file_not_selected));
                        finish();
                    }
                });
    }

    private void deleteFile(DriveId driveId) {
        // asDriveFile treats the picked id as a file. The delete result decides which message is
        // shown before the screen closes.
        getDriveResourceClient().delete(driveId.asDriveFile())
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        showMessage(getString(R.string.file_deleted));
                        finish();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Unable to delete file", e);
                        showMessage(getString(R.string.delete_failed));
                        finish();
                    }
                });
    }
}
