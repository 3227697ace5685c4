package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

import java.io.File;

/**
 * Stand-in for Google Play services' Drive API (a server that can't be had here). Drive is one
 * folder on the device, files/drive in the app's data folder, which this API and gdriverest's
 * DriveServiceHelper share: an item's id (its resource id) is its path below that folder, so a
 * file that one API stores the other finds.
 */
public class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");
    public static final Api<Void> API = new Api<>();
    public static final DriveApi DriveApi = new DriveApi();

    /** The folder that holds Drive's items. */
    public static File folder(Context context) {
        File folder = new File(context.getApplicationContext().getFilesDir(), "drive");
        folder.mkdirs();
        return folder;
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient(context);
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(context);
    }
}
