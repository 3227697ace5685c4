/*
 * Shows five permission groups, each a title and a description string, in a RecyclerView. On the
 * button, it asks for nine runtime permissions at once through TedPermission. Only when all nine
 * are granted does it save FIRST_RUN as false, open SelectionNewActivity and close itself; any
 * denial just shows a toast and leaves the user here to try again.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.adapters.PermissionAdapter;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.models.PermissionsModel;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * First run: lists the permissions the app asks for and what each is for. Once all are granted
 * the first run is over and the home screen opens.
 */
public class PermissionScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_permission);

        // These five rows are text only. The permissions actually requested are the list passed to
        // setPermissions below, and the two must be kept in step by hand.
        ArrayList<PermissionsModel> permissions = new ArrayList<>();
        permissions.add(new PermissionsModel(getString(R.string.perm_contacts), getString(R.string.perm_contacts_desc)));
        permissions.add(new PermissionsModel(getString(R.string.perm_calendar), getString(R.string.perm_calendar_desc)));
        permissions.add(new PermissionsModel(getString(R.string.perm_sms), getString(R.string.perm_sms_desc)));
        permissions.add(new PermissionsModel(getString(R.string.perm_call_log), getString(R.string.perm_call_log_desc)));
        permissions.add(new PermissionsModel(getString(R.string.perm_storage), getString(R.string.perm_storage_desc)));
        RecyclerView recyclerView = findViewById(R.id.permission_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PermissionAdapter(permissions, this));

        // Each tap builds and runs a new check, so a user who denied once can retry from this
        // button.
        findViewById(R.id.grant_button).setOnClickListener(view -> TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        // FIRST_RUN becomes false only after every requested permission is
                        // granted. finish keeps this screen off the back stack.
                        new PrefsUtils(PermissionScreen.this).saveToPrefs(Constants.FIRST_RUN, false);
                        startActivity(new Intent(PermissionScreen.this, SelectionNewActivity.class));
                        finish();
                    }

                    @Override
                    public void onPermissionDenied(List<String> deniedPermissions) {
                        Toast.makeText(PermissionScreen.this, R.string.allow_all_permissions, Toast.LENGTH_SHORT).show();
                    }
                })
                .setPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                        Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check());
    }
}
