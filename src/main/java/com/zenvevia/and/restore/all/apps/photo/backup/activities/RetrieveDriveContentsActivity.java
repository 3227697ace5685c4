/*
 * After BaseDemoActivity's sign-in, builds a DriveServiceHelper for the last signed-in account and
 * lists the query's items by name in a ListView. Tapping a folder item reruns the query for that
 * folder id and replaces the list. Tapping anything else opens the item through the Drive resource
 * client and shows its text. The views are bound in onCreate, before onStart's sign-in can reach
 * onDriveClientReady.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ammarptn.gdriverest.DriveServiceHelper;
import com.ammarptn.gdriverest.GoogleDriveFileHolder;
import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.events.OpenFileCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists what the app's Drive holds, after sign-in: a tap on a folder lists it, a tap on a file
 * shows its text.
 */
public class RetrieveDriveContentsActivity extends BaseDemoActivity {

    private static final String TAG = "RetrieveDriveContents";
    /**
     * Built in onDriveClientReady. listFolder depends on it, so nothing is listed before sign-in
     * completes.
     */
    private DriveServiceHelper mDriveServiceHelper;
    private TextView contentsTextView;
    private ListView itemsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_contents);
        contentsTextView = findViewById(R.id.tv_drive_contents);
        itemsListView = findViewById(R.id.lv_drive_items);
    }

    @Override
    protected void onDriveClientReady() {
        // The helper gets its own Drive service for the last signed-in account, under the given
        // application name.
        mDriveServiceHelper = new DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(
                getApplicationContext(), GoogleSignIn.getLastSignedInAccount(this), "Backup and Restore All"));
        // The first listing passes null; later listings pass a tapped folder's id.
        listFolder(null);
    }

    private void listFolder(String folderId) {
        mDriveServiceHelper.queryFiles(folderId)
                .addOnSuccessListener(this, new OnSuccessListener<List<GoogleDriveFileHolder>>() {
                    @Override
                    public void onSuccess(final List<GoogleDriveFileHolder> items) {
                        List<String> names = new ArrayList<>();
                        for (GoogleDriveFileHolder item : items) {
                            names.add(item.getName());
                        }
                        itemsListView.setAdapter(new ArrayAdapter<>(RetrieveDriveContentsActivity.this,
                                android.R.layout.simple_list_item_1, names));
                        // The listener is replaced on every listing, so taps always index the
                        // current items.
                        itemsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                GoogleDriveFileHolder item = items.get(position);
                                // Only items with TYPE_FOLDER are opened as folders. This screen
                                // offers no way back up except leaving it.
                                if (DriveServiceHelper.TYPE_FOLDER.equals(item.getMimeType())) {
                                    listFolder(item.getId());
                                } else {
                                    showContents(DriveId.decodeFromString(item.getId()).asDriveFile());
                                }
                            }
                        });
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Unable to list Drive", e);
                        showMessage(getString(R.string.read_failed));
                    }
                });
    }

    private void showContents(DriveFile file) {
        // The file is opened read-only. onProgress is empty, so no download progress is shown.
        getDriveResourceClient().openFile(file, DriveFile.MODE_READ_ONLY, new OpenFileCallback() {
            @Override
            public void onProgress(long bytesDownloaded, long bytesExpected) {
            }

            @Override
            public void onContents(DriveContents driveContents) {
                // Lines are read with the platform's default charset and rejoined with "\n", so
                // the last line also ends in a newline.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(driveContents.getInputStream()))) {
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    contentsTextView.setText(builder.toString());
                } catch (IOException e) {
                    // A read error reuses onError, so it logs and shows the same toast as a failed
                    // open.
                    onError(e);
                }
                // The contents are discarded after both a successful read and a read error,
                // releasing them without committing changes.
                getDriveResourceClient().discardContents(driveContents);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Unable to read contents", e);
                showMessage(getString(R.string.read_failed));
            }
        });
    }
}
