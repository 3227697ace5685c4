/*
 * Lists the APK files saved in the Backup and Restore All/Apps folder of the public Downloads
 * directory, showing each one's label, package name and icon as read from the archive itself.
 * onCreate first scans the folder, filling two parallel lists, then hands both to
 * DownloadedAppListAdapter for a vertical RecyclerView. The scan runs once per creation, so files
 * added later appear only after the screen is recreated.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.adapters.DownloadedAppListAdapter;
import com.zenvevia.and.restore.all.apps.photo.backup.models.DownlaodedAppModes;

import java.io.File;
import java.util.ArrayList;

public class DownloadedAppListActivity extends Activity {

    RecyclerView appListRecyclerView;
    DownloadedAppListAdapter downloadedAppListActivityAdapter;
    /**
     * Display models, one per readable APK, at the same index as its entry in applicationInfos.
     */
    ArrayList<DownlaodedAppModes> applications = new ArrayList<DownlaodedAppModes>();
    ArrayList<ApplicationInfo> applicationInfos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //remove title
        setContentView(R.layout.activity_downloaded_app_list);
        // Runs before the adapter is built so the lists are already filled when the adapter
        // receives them.
        gettingDownloadedApplications();

        appListRecyclerView = findViewById(R.id.Downloaded_applist_recyclerView);
        appListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        downloadedAppListActivityAdapter = new DownloadedAppListAdapter(this, applications, applicationInfos);
        appListRecyclerView.setAdapter(downloadedAppListActivityAdapter);

    }

    /**
     * Looks the label up through this activity's own package manager; a null info gives "Unknown".
     */
    public String getAppLabel(Context context, ApplicationInfo applicationInfo) {
        final PackageManager pm = getPackageManager();
        return String.valueOf(applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "Unknown");
    }


    /**
     * Label of an installed package, or an empty string when no such package is installed.
     */
    public static String getAppNameFromPkgName(Context context, String Packagename) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(Packagename, PackageManager.GET_META_DATA)).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void getApplicationIcon() {
        try {
            PackageManager pm = getPackageManager();
            String appPackageName = "com.example.testnotification";

            pm.getApplicationIcon(appPackageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns every file in the folder, but only files that parse as an APK reach the two lists;
     * listFiles gives null when the folder is missing, which leaves all lists empty.
     */
    private ArrayList<File> gettingDownloadedApplications() {
        ArrayList<File> arrayList = new ArrayList<>();
        String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All/Apps";
        File directory = new File(savePath);
        File[] files = directory.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                try {

                    arrayList.add(file);
                    // Yields null for a file that is not a readable APK, so the next line throws
                    // and the catch skips that file.
                    PackageInfo info = getPackageManager().getPackageArchiveInfo(
                            file.getAbsolutePath(),
                            PackageManager.GET_META_DATA |
                                    PackageManager.GET_SHARED_LIBRARY_FILES |
                                    PackageManager.GET_UNINSTALLED_PACKAGES
                    );
                    // The name comes from the archive itself, so an app that is not installed keeps it.
                    info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getAbsolutePath();
                    // Both lists are appended together, keeping their indexes aligned for the
                    // adapter.
                    this.applicationInfos.add(info.applicationInfo);
                    applications.add(new DownlaodedAppModes(getAppLabel(this, info.applicationInfo), info.packageName, info.applicationInfo.loadIcon(getPackageManager()), file.getAbsolutePath()));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return arrayList;
    }

}
