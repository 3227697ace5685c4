/*
 * Lists installed applications sorted by label in a RecyclerView under a banner ad, and copies a
 * chosen app's APK for upload. onCreate gathers the packages before it creates the adapter over
 * SortedApplicationInfoList. extractApk copies the package's APK into Downloads/Backup and Restore
 * All/Apps, or into the cache directory when external storage is not mounted. It names the copy
 * after MainActivity.appName and records the path and file name in BackupActivity's static fields.
 * It then starts UploadActivity with the path and finishes this activity.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.adapters.AppListAdapter;
import com.sofit.adshelper.core.AdsHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppListActivity extends Activity {

    public static String pathToBackupFile;
    /**
     * Static flag that onCreate raises after the list is gathered; nothing here lowers it.
     */
    public static Boolean isApp=false;
    private static final String TAG = "AppListActivity";

    /**
     * Holds every returned ApplicationInfo in the order the package manager gave them.
     */
    ArrayList<ApplicationInfo> thirdPartyApplications;
    ArrayList<String> applicationNames = new ArrayList<String>();
    /**
     * The labels' sort order applied to the infos; it is built by gettingThirdAppList and handed
     * to the adapter.
     */
    List<ApplicationInfo> SortedApplicationInfoList;

    RecyclerView appListRecyclerView;
    AppListAdapter appListAdapter;
    File appdir, apkdir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_app_list);
        AdsHelper.showBanner(this, findViewById(R.id.bannerView));


        // Must exist before gettingThirdAppList, which appends to it.
        thirdPartyApplications = new ArrayList<>();
        gettingThirdAppList();
        isApp=true;

        appListRecyclerView = findViewById(R.id.applist_recyclerView);
        appListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the list that gettingThirdAppList has just filled.
        appListAdapter = new AppListAdapter(this,SortedApplicationInfoList);
        appListRecyclerView.setAdapter(appListAdapter);

    }

    /**
     * Returns "Unknown" for a null info, and otherwise the package manager's label turned into a
     * String.
     */
    public String getAppLabel(Context context,ApplicationInfo applicationInfo) {
        PackageManager packageManager = context.getPackageManager();
        return String.valueOf(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "Unknown");
    }


    public void gettingThirdAppList() {
        //store app titles in arrayList

        PackageManager pm = getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA | PackageManager.GET_SHARED_LIBRARY_FILES | PackageManager.GET_UNINSTALLED_PACKAGES);
        // applicationTitles and thirdPartyApplications stay index-aligned; the sort below relies on
        // that.
        ArrayList<String> applicationTitles = new ArrayList<>();

        // Every package returned is added, with no filtering, and its label is looked up twice.
        for (ApplicationInfo packageInfo : packages) {
            thirdPartyApplications.add(packageInfo);
            applicationTitles.add(getAppLabel(AppListActivity.this,packageInfo));
            applicationNames.add(getAppLabel(AppListActivity.this,packageInfo));
        }
        // Sorts ignoring case. Collections.sort is stable, so labels that differ only in case keep
        // their input order: labels b, A, a sort to A, a, b.
        Collections.sort(applicationNames, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return first.compareToIgnoreCase(second);
            }
          
        });

        // Continuing that example, exact equals then maps "A" to the second info and "a" to the
        // third, so case variants are not swapped.
        SortedApplicationInfoList = new ArrayList<>();
        // Matches each sorted label back to its info by exact label equality. A matched title is
        // cleared, so k apps sharing one label are each added once.
        for (int i= 0;i<applicationNames.size();i++)
        {
          // A linear scan for each sorted name, so n apps cost up to n squared comparisons; 200
          // apps can take 40,000.
          for (int j=0;j<applicationTitles.size();j++)
            if (applicationNames.get(i).equals(applicationTitles.get(j))) {
                SortedApplicationInfoList.add(thirdPartyApplications.get(j));
                // Cleared entries never match again, because equals is called on the sorted name,
                // and equals(null) is false.
                applicationTitles.set(j, null);
                break;

              }
            }

    }

    /**
     * Copies the installed APK at publicSourceDir and then hands the copy's path to the upload
     * screen. On any I/O failure it deletes the target path, shows a toast and returns without
     * starting the upload.
     */
    public void extractApk(ApplicationInfo applicationInfo) {

        File apk = new File(applicationInfo.publicSourceDir);

        //Initialize the file name
        String file_name = MainActivity.appName;

        // Base folder under the public Downloads directory. The path set on the next line is
        // replaced once the storage choice is made.
        appdir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+"/Backup and Restore All");
        BackupActivity.pathToBackupFile = appdir+"/"+file_name+".apk";
        Log.d("pathtesting", "extractApk: "+BackupActivity.pathToBackupFile);

        try {
            File extDir;
            // Uses the folder on external storage only when it is mounted, and otherwise falls
            // back to the app's cache directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //External sdcard storage
                extDir = new File(appdir + "/Apps");
            } else {
                //Cache storage
                extDir = getCacheDir();
            }
            // The result of mkdirs is not checked; if the folder is still missing, createNewFile
            // below throws an IOException that the second handler catches.
            if (!extDir.exists()) {
                extDir.mkdirs();
            }
            // The path handed on is where the copy is made: the Apps folder, or the cache directory.
            BackupActivity.pathToBackupFile = extDir.getAbsolutePath()+"/"+file_name+".apk";
            // Published with the path so BackupActivity sees the bare file name as well.
            BackupActivity.fileName = file_name+".apk";
            Log.d("pathtesting", "extractApk: "+BackupActivity.pathToBackupFile);

            // Builds the same target path locally for the existence check and the copy.
            String pathToBackupFile = extDir.getPath() + "/" + file_name + ".apk";
            // check for exist file
            File outFile = new File(pathToBackupFile);
            // An existing file with this name is not copied again; the earlier copy is what gets
            // uploaded.
            if (!outFile.exists()) {
                Log.d("testing", "extractApk: file not exist");
                // if file is not exist try to make file exist
                outFile.createNewFile();

                //now create stream of apk file to extract; both are closed even if the copy fails
                try (InputStream instream = new FileInputStream(apk);
                     OutputStream outstream = new FileOutputStream(outFile)) {

                    //to work this function buffer is required
                    byte[] buffer = new byte[1024];
                    int len;
                    // Copies in 1 KB chunks until read returns -1: a 3000-byte APK is read as
                    // 1024, 1024 and 952 bytes.
                    while ((len = instream.read(buffer)) > 0) {
                        outstream.write(buffer, 0, len);
                    }
                }
                System.out.println("File Copied");
            } else {
                Log.d("testing", "extractApk: file exist");
            }

        } catch (FileNotFoundException e) {
            // This handler must come before the IOException one, because FileNotFoundException is
            // its subclass. It catches the case where the source APK or the target cannot be
            // opened.
            System.out.println(e.getMessage() + " in the specified directory.");
            // A failed copy is removed and not handed to the upload.
            new File(BackupActivity.pathToBackupFile).delete();
            Toast.makeText(this, R.string.error_could_not_create_backup, Toast.LENGTH_SHORT).show();
            // Returning here keeps UploadActivity from starting without a finished copy.
            return;

        } catch (IOException e) {
            System.out.println(e.getMessage());
            new File(BackupActivity.pathToBackupFile).delete();
            Toast.makeText(this, R.string.error_could_not_create_backup, Toast.LENGTH_SHORT).show();
            return;
        }

        // Runs only once the copy is in place.
        Intent intent= new Intent(AppListActivity.this,UploadActivity.class);
        // UploadActivity reads the copy's location from the "path" extra.
        intent.putExtra("path",BackupActivity.pathToBackupFile);
        startActivity(intent);
        // Finishing removes the list, so pressing back from the upload screen does not return to
        // it.
        finish();

    }

}
