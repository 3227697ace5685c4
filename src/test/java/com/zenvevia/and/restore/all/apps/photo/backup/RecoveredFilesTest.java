/*
 * Tests deleted-file protection and the recovered-files screen. DeepScanService starts
 * FileRecoveryHelperClass with an observe action and a path. The helper watches DCIM, opens a
 * stream for each new file (tracked in inputStreamHashMap and instream_count), and when a watched
 * file is deleted copies its bytes into Constants.RECOVERY_DIR under a name made by
 * MyAppUtils.replaceWithHiddenExtensions, then posts notification 0. FilesDeepScanNewActivity
 * lists that folder by original name, narrows it by category spinner or search, and restores,
 * deletes or sends files to Drive backup. Static state on the adapter and the helper persists
 * across tests in one JVM, so tests reset it before use.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static com.zenvevia.and.restore.all.apps.photo.backup.Host.await;
import static com.zenvevia.and.restore.all.apps.photo.backup.DeepScanTest.make;
import static com.zenvevia.and.restore.all.apps.photo.backup.DeepScanTest.rows;
import static com.zenvevia.and.restore.all.apps.photo.backup.DeepScanTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.drive.Drive;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.DriveBackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.FilesDeepScanNewActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.adapters.DeletedFilesStartScanActivityAdapter;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.DeepScanService;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FileRecoveryHelperClass;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FilesPicker;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.models.SectionsModel;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyAppUtils;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Jobs 24-25: deleted-file protection and the recovered-files screen. */
@RunWith(RobolectricTestRunner.class)
public class RecoveredFilesTest {

    /**
     * The folder where deleted files are kept, emptied before each test.
     */
    private final File recovery = new File(Constants.RECOVERY_DIR);

    @Before
    public void emptyRecoveryFolder() {
        recovery.mkdirs();
        // The mkdirs above makes sure the folder exists, so listFiles does not return null here.
        // Only top-level files are removed.
        for (File f : recovery.listFiles()) f.delete();
        // The adapter's selection mode and chosen files are static, so an earlier test's long
        // press would otherwise leave files selected here.
        DeletedFilesStartScanActivityAdapter.showCheck = false;
        DeletedFilesStartScanActivityAdapter.clearSelectedFiles();
    }

    /** A file in the recovery folder under the name the protection gives a deleted path. */
    private File recovered(String path, int size) throws Exception {
        // Uses the last path segment as the name, e.g. "/sdcard/Docs/cv.pdf" gives "cv.pdf", and
        // the encoded file name is built from "/sdcard/Docs/cv.pdf::cv.pdf".
        String name = path.substring(path.lastIndexOf('/') + 1);
        return make(recovery, new MyAppUtils().replaceWithHiddenExtensions(path + "::" + name), size);
    }

    private static RecyclerView list(FilesDeepScanNewActivity screen) {
        return screen.findViewById(R.id.deleteFilesRecyclerView);
    }

    private static List<String> names(FilesDeepScanNewActivity screen) {
        List<String> names = rows(list(screen), R.id.deletedFileName);
        // Sorted in natural order, so assertions do not depend on the order of the list's date
        // sections.
        names.sort(null);
        return names;
    }

    @Test
    public void deletedWatchedPhotoIsBackedUpAndRestoredFromTheRecoveredFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first service the app started is expected to be DeepScanService. The test runs it by
        // hand, since Robolectric only records started services.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DeepScanService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DeepScanService.class, start).create().startCommand(0, 1);
        Intent observe = shadowOf(app).getNextStartedService();
        assertEquals(FileRecoveryHelperClass.ACTION_OBSERVE, observe.getAction());
        // The observe intent carries the root to watch, and DCIM is created under it before the
        // helper starts.
        File dcim = new File(observe.getStringExtra(FileRecoveryHelperClass.EXTRA_PATH), "DCIM");
        dcim.mkdirs();
        Robolectric.buildService(FileRecoveryHelperClass.class, observe).create().startCommand(0, 1);

        // Once DCIM's observer reports events, a new photo's CREATE event opens the stream that DELETE copies.
        File probe = new File(dcim, "probe");
        // The non-short-circuit | both deletes and recreates the probe on every poll, producing
        // fresh events. Because | binds tighter than &&, the wait ends only once the observer's
        // log mentions the probe.
        await(() -> probe.delete() | probe.mkdir() && ShadowLog.getLogsForTag("RecursiveFileObserver").stream().anyMatch(l -> l.msg.contains("probe")));
        byte[] bytes = "a photo's bytes".getBytes();
        File photo = new File(dcim, "cat.jpg");
        Files.write(photo.toPath(), bytes);
        // The helper must have opened a stream on the photo before it is deleted, otherwise there
        // would be nothing to copy.
        await(() -> FileRecoveryHelperClass.inputStreamHashMap.containsKey(photo.getPath()));
        assertTrue(photo.delete());

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Notification 0 is posted after the copy, so waiting for it also waits for the recovery
        // file.
        await(() -> shadowOf(manager).getNotification(0) != null);
        File kept = new File(recovery, new MyAppUtils().replaceWithHiddenExtensions(photo.getPath() + "::cat.jpg"));
        assertArrayEquals(bytes, Files.readAllBytes(kept.toPath()));
        Notification backedUp = shadowOf(manager).getNotification(0);
        assertEquals("A newly deleted file was successfully backed up!", shadowOf(backedUp).getContentTitle());

        Intent open = shadowOf(backedUp.contentIntent).getSavedIntent();
        assertEquals(FilesDeepScanNewActivity.class.getName(), open.getComponent().getClassName());
        FilesDeepScanNewActivity screen = Robolectric.buildActivity(FilesDeepScanNewActivity.class, open).setup().get();
        assertEquals(Arrays.asList("cat.jpg"), names(screen));
        // Clicking a row opens the bottom sheet whose Restore action moves the file back to its
        // original path.
        list(screen).getChildAt(0).performClick();
        tap(screen.findViewById(R.id.bottom_sheet), "Restore");
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
        // The restore moves the file back rather than copying it, so the recovery entry is gone.
        assertFalse(kept.exists());
        assertEquals("File Restored Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoveredFileBackedUpToDriveUnderItsOriginalName() throws Exception {
        File kept = recovered("/sdcard/Docs/boarding_pass.pdf", 10);
        FilesDeepScanNewActivity screen = Robolectric.buildActivity(FilesDeepScanNewActivity.class).setup().get();
        names(screen);
        list(screen).getChildAt(0).performClick();
        tap(screen.findViewById(R.id.bottom_sheet), screen.getString(R.string.backup));
        DriveBackupActivity backup = Robolectric.buildActivity(DriveBackupActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        DriveTest.answerSignIn(backup, Activity.RESULT_OK);
        // The Drive copy takes the decoded original name, boarding_pass.pdf, not the encoded
        // recovery name.
        assertArrayEquals(Files.readAllBytes(kept.toPath()), Files.readAllBytes(new File(Drive.folder(screen), "boarding_pass.pdf").toPath()));
    }

    @Test
    public void recoveryNamesDecodeToTheOriginalPath() {
        for (String ext : new String[]{"jpg", "jpeg", "png", "mp4", "wmv", "mp3", "pdf", "doc", "docx", "ppt", "pptx", "apk"}) {
            // e.g. "/storage/emulated/0/My Files/a.jpg::a.jpg". The path includes a space.
            String path = "/storage/emulated/0/My Files/a." + ext + "::a." + ext;
            String name = new MyAppUtils().replaceWithHiddenExtensions(path);
            // The encoded name must hold no '/' or '.', so it stays one file name in the recovery
            // folder without a visible extension, and it must decode back to the exact path.
            assertFalse(name.contains("/") || name.contains("."));
            assertTrue(MyCustomUtils.isRecovery(new File(recovery, name)));
            assertEquals(path, MyCustomUtils.replaceWithOriginalExtensions(name));
        }
    }

    @Test
    public void categoryAndSearchNarrowTheList() throws Exception {
        recovered("/sdcard/DCIM/cat.jpg", 10);
        recovered("/sdcard/Music/song.mp3", 10);
        recovered("/sdcard/Docs/cv.pdf", 10);
        // A file saved without the encoded name, which does not appear among the three listed
        // names.
        make(recovery, "notes.txt", 10);
        FilesDeepScanNewActivity screen = Robolectric.buildActivity(FilesDeepScanNewActivity.class).setup().get();
        assertEquals(Arrays.asList("cat.jpg", "cv.pdf", "song.mp3"), names(screen));

        Spinner spinner = screen.findViewById(R.id.spinner);
        screen.findViewById(R.id.dropDownView).performClick();
        // The expected names for spinner positions 1 to 4, in order. Position 2 lists none of
        // these files.
        List<List<String>> byCategory = Arrays.asList(Arrays.asList("cat.jpg"), Arrays.asList(),
                Arrays.asList("song.mp3"), Arrays.asList("cv.pdf"));
        for (int i = 1; i <= 4; i++) {
            spinner.setSelection(i);
            assertEquals(byCategory.get(i - 1), names(screen));
        }
        spinner.setSelection(0);
        assertEquals(3, names(screen).size());
        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("SON");
        await(() -> list(screen).getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("song.mp3"), names(screen));
    }

    @Test
    public void selectedFilesAreDeletedAfterAskingAndRestored() throws Exception {
        File cat = recovered("/sdcard/DCIM/cat.jpg", 10);
        // Unlike the /sdcard paths, this one's parent folder exists, so song.mp3 can be restored
        // while cat.jpg is only deleted.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        recovered(song.getPath(), 10);
        FilesDeepScanNewActivity screen = Robolectric.buildActivity(FilesDeepScanNewActivity.class).setup().get();
        ArrayList<View> icons = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(icons, "Delete", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // With nothing selected, the delete icon only toasts.
        icons.get(0).performClick();
        assertEquals(screen.getString(R.string.select_files), ShadowToast.getTextOfLatestToast());

        List<String> shown = rows(list(screen), R.id.deletedFileName);
        // Looks up the row by its displayed name, since the order of the children follows the
        // list's sections.
        list(screen).getChildAt(shown.indexOf("cat.jpg")).performLongClick();
        icons.get(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cat.exists());
        assertEquals(screen.getString(R.string.files_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("song.mp3"), names(screen));

        // Select all picks the remaining song, and the bulk restore empties the list.
        screen.findViewById(R.id.StartScanActivity_selectAll).performClick();
        icons.clear();
        screen.getWindow().getDecorView().findViewsWithText(icons, "Restore", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icons.get(0).performClick();
        assertTrue(song.exists());
        assertEquals(Arrays.asList(), names(screen));
    }

    @Test
    public void longPressSelectsTheFileAndSearchTakesNamesWithoutTheSeparator() throws Exception {
        recovered("/sdcard/DCIM/cat.jpg", 10);
        File dog = make(recovery, "dog.jpg", 10);
        FilesDeepScanNewActivity screen = Robolectric.buildActivity(FilesDeepScanNewActivity.class).setup().get();
        names(screen);
        View row = list(screen).getChildAt(0);
        // Sends a real down/up touch pair, 1 second apart on the idled looper, so the long press
        // goes through the view's own long-press timeout instead of performLongClick.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idle();
        assertEquals(1, DeletedFilesStartScanActivityAdapter.selectedFiles.size());

        ((EditText) screen.findViewById(R.id.search_edit_text)).setText("DOG");
        await(() -> list(screen).getAdapter().getItemCount() == 1);
        // A file without the "::" separator is listed and matched by its absolute path.
        assertEquals(Arrays.asList(dog.getAbsolutePath()), names(screen));
    }

    @Test
    public void restoreThatCannotMoveTheFileSaysSoAndKeepsItListed() throws Exception {
        // The original folder "Gone" does not exist, so both the single and the bulk restore fail.
        File cat = recovered(new File(Environment.getExternalStorageDirectory(), "Gone/cat.jpg").getPath(), 10);
        FilesDeepScanNewActivity screen = Robolectric.buildActivity(FilesDeepScanNewActivity.class).setup().get();
        names(screen);
        list(screen).getChildAt(0).performClick();
        tap(screen.findViewById(R.id.bottom_sheet), "Restore");
        assertEquals("File could not be restored!", ShadowToast.getTextOfLatestToast());
        list(screen).getChildAt(0).performLongClick();
        ArrayList<View> icons = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(icons, "Restore", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icons.get(0).performClick();
        assertEquals("Not all files could be restored!", ShadowToast.getTextOfLatestToast());
        // After the failed restores the recovery file is kept and still listed.
        assertTrue(cat.exists());
        assertEquals(Arrays.asList("cat.jpg"), names(screen));
    }

    @Test
    public void categoryGoesByTheOriginalNameWhateverItsCase() throws Exception {
        // The upper-case extension must still count as an image, both through the showFilesType
        // extra and through spinner position 1.
        recovered("/sdcard/DCIM/IMG_1.JPG", 10);
        recovered("/sdcard/Music/song.mp3", 10);
        Intent images = new Intent(RuntimeEnvironment.getApplication(), FilesDeepScanNewActivity.class).putExtra("showFilesType", "image");
        assertEquals(Arrays.asList("IMG_1.JPG"), names(Robolectric.buildActivity(FilesDeepScanNewActivity.class, images).setup().get()));
        FilesDeepScanNewActivity screen = Robolectric.buildActivity(FilesDeepScanNewActivity.class).setup().get();
        screen.findViewById(R.id.dropDownView).performClick();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(1);
        assertEquals(Arrays.asList("IMG_1.JPG"), names(screen));
    }

    @Test
    public void sameDayOfDifferentMonthsMakesTwoDatedSections() throws Exception {
        // Both files fall on the same day of the month in two different months, and each must get
        // its own section.
        recovered("/sdcard/DCIM/a.jpg", 10).setLastModified(new GregorianCalendar(2024, Calendar.MARCH, 5, 12, 0).getTimeInMillis());
        recovered("/sdcard/DCIM/b.jpg", 10).setLastModified(new GregorianCalendar(2024, Calendar.APRIL, 5, 12, 0).getTimeInMillis());
        Robolectric.buildActivity(FilesDeepScanNewActivity.class).setup();
        List<String> titles = new ArrayList<>();
        // Reads the sections straight from FilesPicker's static list after setup.
        for (SectionsModel section : FilesPicker.organizedByDate) titles.add(section.date);
        // The later month comes first.
        assertEquals(Arrays.asList("Friday, 05-Apr-2024", "Tuesday, 05-Mar-2024"), titles);
    }

    /** Starts the watch as DeepScanService asks for it, once DCIM's observer reports events. */
    private static File watchDcim() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier recorded starts, so the next started service is the one this
        // DeepScanService makes.
        shadowOf(app).clearStartedServices();
        // Only create() is run. The assertion-free read below relies on creation alone starting
        // the observe intent.
        Robolectric.buildService(DeepScanService.class).create();
        Intent observe = shadowOf(app).getNextStartedService();
        File dcim = new File(observe.getStringExtra(FileRecoveryHelperClass.EXTRA_PATH), "DCIM");
        dcim.mkdirs();
        Robolectric.buildService(FileRecoveryHelperClass.class, observe).create().startCommand(0, 1);
        File probe = new File(dcim, "probe");
        // Like the first test's probe wait, but matching the probe's full path in the observer's
        // log.
        await(() -> probe.delete() | probe.mkdir() && ShadowLog.getLogsForTag("RecursiveFileObserver").stream().anyMatch(l -> l.msg.contains(probe.getPath())));
        return dcim;
    }

    private static void startHelper(String action) {
        // A new helper instance started with just an action and start id 2.
        Robolectric.buildService(FileRecoveryHelperClass.class, new Intent(action)).create().startCommand(0, 2);
    }

    /** Once the watch holds its 900 streams, a start (here the recover action) lets it open new ones. */
    @Test
    public void photoDeletedAfterARestartAtTheStreamCapIsBackedUp() throws Exception {
        FileRecoveryHelperClass.instream_count = 0; // what earlier tests in this JVM left
        File dcim = watchDcim();
        // Opens 900 one-byte photos. Every 100 files it waits until instream_count matches, e.g.
        // 100 at i = 100, so queued events stay within the watcher's limit.
        for (int i = 1; i <= 900; i++) {
            make(dcim, "p" + i + ".jpg", 1);
            int made = i; // the host's watcher drops events once 512 are waiting
            if (i % 100 == 0) await(() -> FileRecoveryHelperClass.instream_count == made);
        }
        // The recover action start is what must let the helper open streams again past the cap.
        startHelper(FileRecoveryHelperClass.ACTION_RECOVER);

        File photo = make(dcim, "cat.jpg", 10);
        await(() -> FileRecoveryHelperClass.inputStreamHashMap.containsKey(photo.getPath()));
        assertTrue(photo.delete());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        await(() -> shadowOf(manager).getNotification(0) != null);
    }

    /** A backup that could not be written is not announced; a written one lets go of its path and can be recovered. */
    @Test
    public void onlyWrittenBackupsAreAnnouncedAndTheRecoverActionPutsThemBack() throws Exception {
        File dcim = watchDcim();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        File lost = make(dcim, "lost.jpg", 10);
        await(() -> FileRecoveryHelperClass.inputStreamHashMap.containsKey(lost.getPath()));
        // Removing the empty recovery folder leaves the copy for lost.jpg nowhere to write.
        assertTrue(recovery.delete() && lost.delete());
        await(() -> ShadowLog.getLogsForTag("FileRecoveryHelperClass").stream().anyMatch(l -> l.msg.startsWith("copyFile " + lost)));
        // Allows time for any notification before asserting that none was posted.
        Thread.sleep(1000);
        assertNull(shadowOf(manager).getNotification(0));

        recovery.mkdirs();
        File photo = make(dcim, "dog.jpg", 10);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        await(() -> FileRecoveryHelperClass.inputStreamHashMap.containsKey(photo.getPath()));
        assertTrue(photo.delete());
        await(() -> shadowOf(manager).getNotification(0) != null);
        // After a successful backup the stream entry for the path is removed.
        await(() -> !FileRecoveryHelperClass.inputStreamHashMap.containsKey(photo.getPath()));
        startHelper(FileRecoveryHelperClass.ACTION_RECOVER);
        // The recover action copies the kept bytes back to the original path.
        assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void protectionToldToStopNoLongerRestartsTheWatch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first recorded start is DeepScanService. The test adds SHOULD_START "false" to it
        // before running it.
        Intent stop = shadowOf(app).getNextStartedService().putExtra("SHOULD_START", "false");
        ServiceController<DeepScanService> service = Robolectric.buildService(DeepScanService.class, stop).create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        shadowOf(app).clearStartedServices();
        // After the service is destroyed and earlier starts are cleared, 5 seconds of main-looper
        // time pass without any service being started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
