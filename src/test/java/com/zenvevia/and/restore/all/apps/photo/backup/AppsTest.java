/*
 * Robolectric tests of the app-backup screens. Each test installs packages in the shadow package
 * manager, each backed by a real APK file in the app's files folder, then opens the apps list
 * directly or through the category screen. It checks that a tap copies the APK into the Downloads
 * backup folder and starts UploadActivity with the copy's path. The downloaded-apps screen is
 * tested against copies placed in that folder, with the shadow package manager told what each
 * archive holds.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static com.zenvevia.and.restore.all.apps.photo.backup.Host.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.activities.AppListActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DownloadedAppListActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.MainActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.UploadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Jobs 20 and 21: the installed apps, an APK copied into the backup folder, the copies listed. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File apps;

    @Before
    public void device() {
        // External storage is marked mounted so the public Downloads path can be used. The folder
        // below is only computed, not created, which is why later tests can assert that mkdirs
        // succeeds.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Where tapped apps are copied and where the downloaded-apps screen reads copies from, as
        // the path assertions show.
        apps = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Backup and Restore All/Apps");
    }

    /** Installs an app whose APK holds these bytes. */
    private PackageInfo install(String packageName, CharSequence label, byte[] apk) throws Exception {
        // The label goes in nonLocalizedLabel so the package manager returns it without a resource
        // lookup. publicSourceDir points at a file holding exactly the given bytes, so the copy
        // can be compared byte for byte.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        File source = new File(app.getFilesDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(apk);
        }
        info.applicationInfo.publicSourceDir = source.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private static RecyclerView list(Activity screen, int id) {
        // The list is looked up before Host.idle runs, and rows are read only after that call
        // returns.
        RecyclerView list = screen.findViewById(id);
        Host.idle();
        return list;
    }

    private static String label(RecyclerView list, int row) {
        // The AppPackageName view shows the app's label, not its package name, as every assertion
        // on it compares labels.
        return ((TextView) list.getChildAt(row).findViewById(R.id.AppPackageName)).getText().toString();
    }

    @Test
    public void appsAreSortedByLabelAndATapCopiesTheApkForUpload() throws Exception {
        install("com.example.zebra", "Zebra", new byte[]{1});
        byte[] apk = "notes apk".getBytes();
        install("com.example.notes", "notes", apk);

        // Reached as a user would: the apps category, then its create-backup row, whose started
        // intent builds the list screen.
        MainActivity category = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("selection", "apps")).setup().get();
        tap(category, app.getString(R.string.created_app_backup));
        AppListActivity screen = Robolectric.buildActivity(AppListActivity.class,
                shadowOf(category).getNextStartedActivity()).setup().get();
        RecyclerView list = list(screen, R.id.applist_recyclerView);
        // Three rows: the app itself plus the two installs. "notes" comes before "Zebra", so the
        // order ignores case; by plain code point, 'Z' (90) would sort before 'n' (110).
        assertEquals(3, list.getChildCount());
        assertEquals("Backup and Restore All", label(list, 0));
        assertEquals("notes", label(list, 1));
        assertEquals("Zebra", label(list, 2));

        // The tap copies the APK as "<label>.apk" into the backup folder, starts UploadActivity
        // with that path in the "path" extra, and finishes the list screen.
        tap(screen, "notes");
        File copy = new File(apps, "notes.apk");
        assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));
        Intent upload = shadowOf(screen).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(copy.getPath(), upload.getStringExtra("path"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStyledLabelIsListedAndCopied() throws Exception {
        // The label carries a bold span over "Bold". The row text and the copy's file name must be
        // the plain text, as the expected "Bold notes.apk" shows.
        SpannableString styled = new SpannableString("Bold notes");
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 4, 0);
        install("com.example.bold", styled, new byte[]{2});
        AppListActivity screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
        // Row 1, because the app's own "Backup and Restore All" sorts first ('a' before 'o').
        assertEquals("Bold notes", label(list(screen, R.id.applist_recyclerView), 1));
        tap(screen, "Bold notes");
        assertEquals(new File(apps, "Bold notes.apk").getPath(), shadowOf(screen).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void anApkThatCannotBeReadIsNotHandedToUpload() throws Exception {
        // An app uninstalled with its data kept is still listed, but its APK is gone.
        PackageInfo gone = install("com.example.gone", "Gone", new byte[]{3});
        // Deleting the source file leaves the package installed but its APK unreadable.
        assertTrue(new File(gone.applicationInfo.publicSourceDir).delete());
        AppListActivity screen = Robolectric.buildActivity(AppListActivity.class).setup().get();
        list(screen, R.id.applist_recyclerView);
        tap(screen, "Gone");
        // A failed copy starts nothing, leaves no partial file behind, and shows the
        // could-not-create-backup toast.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(new File(apps, "Gone.apk").exists());
        assertEquals(app.getString(R.string.error_could_not_create_backup), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadedAppsListTheCopiesAndATapLaunchesTheApp() throws Exception {
        PackageInfo notes = install("com.example.notes", "Notes", new byte[]{1});
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        // The activity with a MAIN/LAUNCHER filter gives the package a launch target; the tap is
        // expected to start exactly this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // mkdirs must return true, so the folder must not exist when the test starts.
        assertTrue(apps.mkdirs());
        File copy = new File(apps, "Notes.apk");
        // An empty file is enough, since the archive's contents come from setPackageArchiveInfo
        // below.
        assertTrue(copy.createNewFile());
        // Robolectric parses no APK: the host's package manager is told what the archive holds.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(copy.getPath(), notes);

        DownloadedAppListActivity screen = Robolectric.buildActivity(DownloadedAppListActivity.class).setup().get();
        RecyclerView list = list(screen, R.id.Downloaded_applist_recyclerView);
        assertEquals(1, list.getChildCount());
        assertEquals("Notes", label(list, 0));
        ImageView icon = list.getChildAt(0).findViewById(R.id.AppImage);
        // The icon is checked through Host.await with a condition rather than read at once, so it
        // may be set after the row appears.
        Host.await(() -> icon.getDrawable() != null);

        tap(screen, "Notes");
        Intent launch = shadowOf(screen).getNextStartedActivity();
        assertNotNull(launch);
        assertEquals(main, launch.getComponent());
        // Besides launching the app, the tap toasts the copy's path with the prefix "Path: ".
        assertEquals("Path: " + copy.getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCopyOfAnAppNoLongerInstalledShowsItsName() throws Exception {
        // This PackageInfo is never installed; only the archive info names it, so the row's label
        // must come from the archive's own applicationInfo.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.old";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.nonLocalizedLabel = "Old notes";
        assertTrue(apps.mkdirs());
        File copy = new File(apps, "Old notes.apk");
        assertTrue(copy.createNewFile());
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(copy.getPath(), old);
        DownloadedAppListActivity screen = Robolectric.buildActivity(DownloadedAppListActivity.class).setup().get();
        assertEquals("Old notes", label(list(screen, R.id.Downloaded_applist_recyclerView), 0));
    }
}
