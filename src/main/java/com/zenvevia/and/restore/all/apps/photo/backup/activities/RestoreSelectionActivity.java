/*
 * Maps "opt" to a backup category folder and an action code for FilesListAdapter, and shows a
 * matching title. For restore codes it also reveals a Drive button, which passes the original opt
 * to DownloadActivity when a network is available. It then lists the folder's files sorted with
 * FileDescendingDate and hands them to the adapter. With no files it shows a toast; a view request
 * then closes, while a restore request stays open so Drive remains reachable.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.adapters.FilesListAdapter;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileDescendingDate;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists a category's local backup files, newest first. "opt" 1, 5, 11 or 12 (contacts, calendar,
 * messages, call logs) restores the tapped file, or one from Google Drive (DownloadActivity), even
 * when the device holds none; 201, 205, 211 or 212 shows its entries.
 */
public class RestoreSelectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_restore_selection);

        String folder;
        int option;
        switch (getIntent().getIntExtra("opt", 0)) {
            // Restore and view codes share folders. For example, 211 reads Sms but sends
            // VIEW_XML_BACKUP, while only 205 sends VIEW_CALENDAR_BACKUP, matching the calendar's
            // text backups.
            case 1: folder = "Contacts"; option = Constants.RESTORE_CONTACTS; break;
            case 5: folder = "Calendar"; option = Constants.RESTORE_CALENDAR; break;
            case 11: folder = "Sms"; option = Constants.RESTORE_SMS; break;
            case 12: folder = "CallLogs"; option = Constants.RESTORE_CALL_LOGS; break;
            case 201: folder = "Contacts"; option = Constants.VIEW_XML_BACKUP; break;
            case 205: folder = "Calendar"; option = Constants.VIEW_CALENDAR_BACKUP; break;
            case 211: folder = "Sms"; option = Constants.VIEW_XML_BACKUP; break;
            case 212: folder = "CallLogs"; option = Constants.VIEW_XML_BACKUP; break;
            // An unknown code closes the screen with only the layout set.
            default:
                finish();
                return;
        }
        // Any code other than the two view codes counts as a restore.
        final boolean restore = option != Constants.VIEW_XML_BACKUP && option != Constants.VIEW_CALENDAR_BACKUP;
        ((TextView) findViewById(R.id.tv_selection_title)).setText(restore ? R.string.select_backup_to_restore : R.string.select_backup_to_view);
        if (restore) {
            // The raw opt (1, 5, 11 or 12) goes to DownloadActivity, not the Constants code.
            final int opt = getIntent().getIntExtra("opt", 0);
            View drive = findViewById(R.id.tv_restore_from_drive);
            drive.setVisibility(View.VISIBLE);
            drive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (new MyCustomUtils().isNetworkConnected(RestoreSelectionActivity.this)) {
                        startActivity(new Intent(RestoreSelectionActivity.this, DownloadActivity.class).putExtra("opt", opt));
                    } else {
                        Toast.makeText(RestoreSelectionActivity.this, R.string.please_connect_to_internet_to_restore, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // listFiles returns null when the folder is missing or unreadable; that case is treated as
        // an empty list.
        File[] found = backupFolder(folder).listFiles();
        ArrayList<File> files = new ArrayList<>();
        if (found != null) {
            files.addAll(Arrays.asList(found));
        }
        if (files.isEmpty()) {
            Toast.makeText(this, R.string.no_backups_found, Toast.LENGTH_SHORT).show();
            // For example, opt 5 with an empty Calendar folder keeps the screen open for the Drive
            // button, while opt 205 closes it.
            if (!restore) {
                finish();
            }
            return;
        }
        Collections.sort(files, new FileDescendingDate());

        RecyclerView recyclerView = findViewById(R.id.rv_backup_files);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // option is passed on, so the adapter receives either the restore code or the view code.
        recyclerView.setAdapter(new FilesListAdapter(this, files, option));
    }

    /** A category's folder (Contacts, Calendar, Sms or CallLogs) in the backup folder. */
    static File backupFolder(String category) {
        // The folder lies under the public Downloads directory. RestoreActivity resolves tapped
        // file names against this same path.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/Backup and Restore All/" + category);
    }
}
