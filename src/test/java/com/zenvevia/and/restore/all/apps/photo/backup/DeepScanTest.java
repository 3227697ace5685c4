/*
 * Robolectric tests of the deep scan. Files are written to the first storage volume or to external
 * storage, and the scan is started from the intro screen or by calling DeepScanAsyncTask directly.
 * Results are read from FilesPicker's static found-file lists, and the found-files screen is
 * opened with those lists preset to check its size sorts, its recover, backup and delete dialog,
 * and recovery names built by MyAppUtils.replaceWithHiddenExtensions. FilesPicker's lists,
 * DeepScanAsyncTask.timerHandler and NewFilesListActivity.showFilesRecyclerView are static and
 * outlive a test, so tests set or clear them before relying on them.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.DeepScanIntroActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.DriveBackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.FileDeepScanActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.NewFilesListActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.DeepScanAsyncTask;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.FilesPicker;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper.VolumGetter;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyAppUtils;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 22-23: the deep scan over the storage volumes and the found-files list. */
@RunWith(RobolectricTestRunner.class)
public class DeepScanTest {

    static File make(File dir, String name, int size) throws Exception {
        // Creates the folder if needed and writes size bytes, each equal to the name's first
        // character: "a.jpg" with 100 gives 100 bytes of 'a', and size 0 gives an empty file.
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] b = new byte[size];
        Arrays.fill(b, (byte) name.charAt(0));
        Files.write(f.toPath(), b);
        return f;
    }

    /** The texts of the rows' viewId, in list order. */
    static List<String> rows(RecyclerView list, int viewId) {
        // Every call first advances the main looper by 100 ms, so pending list updates are laid
        // out before the rows' texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(viewId)).getText().toString());
        }
        return texts;
    }

    static void tap(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string, ignoring case. Only the
        // first match is clicked, and no match fails with an index error.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void scanCountsEachTypeAndListsThem() throws Exception {
        File dir = new File(VolumGetter.getStorageVolumes(RuntimeEnvironment.getApplication()).get(0), "Stuff");
        // Six watched types and one .bin: 2 photos (jpg, png), 1 video, 2 audios and 1 document
        // give 6, and g.bin is not counted.
        for (String name : new String[]{"a.jpg", "b.png", "c.mp4", "d.mp3", "e.mp3", "f.pdf"}) make(dir, name, 100);
        make(dir, "g.bin", 100);

        DeepScanIntroActivity intro = Robolectric.buildActivity(DeepScanIntroActivity.class).setup().get();
        tap(intro.getWindow().getDecorView(), "Start Scan");
        // The handler is cleared before the scan screen starts, so the later wait for a non-null
        // handler shows that this scan set it.
        DeepScanAsyncTask.timerHandler = null;
        FileDeepScanActivity scan = Robolectric.buildActivity(FileDeepScanActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        // Tapping a tile while scanning only toasts wait_for_scan and opens nothing.
        scan.findViewById(R.id.constraintLayoutPhotos).performClick();
        assertEquals(scan.getString(R.string.wait_for_scan), ShadowToast.getTextOfLatestToast());
        // Back asks through a "Stop Scanning" dialog; its positive button is clicked, and the
        // scan's totals are still expected afterwards.
        scan.onBackPressed();
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stop Scanning", shadowOf(stop).getTitle());
        stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Host.await(() -> DeepScanAsyncTask.timerHandler != null);
        // After the handler appears, six seconds of main-looper time are run before the totals are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("6 files found", text(scan, R.id.totalFoundFiles));
        assertEquals(Arrays.asList("(2)", "(1)", "(2)", "(1)"), Arrays.asList(text(scan, R.id.photosFoundTv),
                text(scan, R.id.videosFoundTv), text(scan, R.id.audiosFoundTv), text(scan, R.id.docsFoundTv)));

        scan.findViewById(R.id.constraintLayoutAudios).performClick();
        NewFilesListActivity list = Robolectric.buildActivity(NewFilesListActivity.class,
                shadowOf(scan).getNextStartedActivity()).setup().get();
        Host.await(() -> NewFilesListActivity.showFilesRecyclerView.getAdapter() != null);
        List<String> songs = rows(NewFilesListActivity.showFilesRecyclerView, R.id.fileNameTv);
        // Sorted because the scan's listing order is not asserted.
        songs.sort(null);
        assertEquals(Arrays.asList("d.mp3", "e.mp3"), songs);
    }

    /** Opens the found-files list of documents as the deep scan's tile does. */
    private static NewFilesListActivity documentsList(File... files) throws Exception {
        // A fresh ArrayList replaces the static documents list, so rows from earlier tests do not
        // leak in.
        FilesPicker.foundFilesDocuments = new ArrayList<>(Arrays.asList(files));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewFilesListActivity.class)
                .putExtra("activity", "deepScan").putExtra("showFilesType", "document");
        NewFilesListActivity list = Robolectric.buildActivity(NewFilesListActivity.class, intent).setup().get();
        Host.await(() -> NewFilesListActivity.showFilesRecyclerView.getAdapter() != null);
        return list;
    }

    private static List<String> sortBy(NewFilesListActivity list, int optionId, String button) throws Exception {
        // The current adapter is captured so the wait ends only when the screen installs a
        // different one. optionId 0 skips choosing an option and is used for Clear.
        RecyclerView.Adapter<?> before = NewFilesListActivity.showFilesRecyclerView.getAdapter();
        if (optionId != 0) list.findViewById(optionId).performClick();
        tap(list.findViewById(R.id.bottom_sheet), button);
        Host.await(() -> NewFilesListActivity.showFilesRecyclerView.getAdapter() != before);
        return rows(NewFilesListActivity.showFilesRecyclerView, R.id.fileNameTv);
    }

    @Test
    public void sizeSortsGiveTheirOrderAndClearBringsBackTheList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        NewFilesListActivity list = documentsList(make(dir, "mid.pdf", 200), make(dir, "small.pdf", 100),
                make(dir, "big.pdf", 300));
        // Unsorted, the list keeps the given order. Sizes 200, 100 and 300 then sort ascending as
        // small, mid, big and descending as big, mid, small.
        assertEquals(Arrays.asList("mid.pdf", "small.pdf", "big.pdf"), rows(NewFilesListActivity.showFilesRecyclerView, R.id.fileNameTv));
        assertEquals(Arrays.asList("small.pdf", "mid.pdf", "big.pdf"), sortBy(list, R.id.textViewSizeAscending, "Apply"));
        assertEquals(Arrays.asList("big.pdf", "mid.pdf", "small.pdf"), sortBy(list, R.id.textViewSizeDecending, "Apply"));
        // Clear returns to the order the files were given in.
        assertEquals(Arrays.asList("mid.pdf", "small.pdf", "big.pdf"), sortBy(list, 0, "Clear"));
    }

    @Test
    public void recoverDialogBacksUpRecoversAndDeletesAfterAskingAndEachLeavesTheList() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        File cv = make(dir, "cv.pdf", 100);
        File old = new File(dir, "old.pdf");
        // The name encodes the original path before "::" and the file name after it, so
        // "/x/old.pdf::old.pdf" becomes "_slash_x_slash_old_esh_pdf::old_esh_pdf". Its 50 bytes
        // are what later appear at old.
        File kept = make(new File(Constants.RECOVERY_DIR), new MyAppUtils().replaceWithHiddenExtensions(old + "::old.pdf"), 50);
        File draft = make(dir, "draft.pdf", 10);
        NewFilesListActivity list = documentsList(cv, kept, draft);
        RecyclerView rv = NewFilesListActivity.showFilesRecyclerView;
        rows(rv, R.id.fileNameTv);

        rv.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewBackup).performClick();
        // The backup icon leaves the list for DriveBackupActivity, and the row stays listed.
        assertEquals(DriveBackupActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        rv.getChildAt(0).performClick();
        // Recovering a plain found file copies it into Downloads/Backup and Restore
        // All/RestoredData and drops its row.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewRecover).performClick();
        File restored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Backup and Restore All/RestoredData/cv.pdf");
        Host.await(() -> rows(rv, R.id.fileNameTv).equals(Arrays.asList(kept.getName(), "draft.pdf")));
        assertTrue(ShadowToast.showedToast("File Restored Successfully to " + restored.getAbsolutePath()));
        assertArrayEquals(Files.readAllBytes(cv.toPath()), Files.readAllBytes(restored.toPath()));
        rv.getChildAt(0).performClick();
        // Recovering a kept file writes it back to the original path from its name, so old ends up
        // with kept's 50 bytes.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewRecover).performClick();
        Host.await(() -> rows(rv, R.id.fileNameTv).equals(Arrays.asList("draft.pdf")));
        assertTrue(ShadowToast.showedToast("File Restored Successfully to " + old.getAbsolutePath()));
        assertEquals(50, old.length());

        rv.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDelete).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete File", shadowOf(ask).getTitle());
        // The delete icon only asks; the file survives until the positive button is clicked.
        assertTrue(draft.exists());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(draft.exists());
        assertEquals("File Deleted Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), rows(rv, R.id.fileNameTv));
    }

    /** Dot folders and folders holding .nomedia are searched; files right in the recovery folder match. */
    @Test
    public void scanSearchesHiddenFoldersAndTakesRecoveryNames() throws Exception {
        File root = new File(VolumGetter.getStorageVolumes(RuntimeEnvironment.getApplication()).get(0));
        // Files go in a dot folder, in a folder marked by .nomedia, in a plain folder, and as a
        // jpg in a dot folder, which gives the one expected image.
        make(new File(root, ".hidden"), "a.mp3", 10);
        make(new File(root, "Nomedia"), ".nomedia", 0);
        make(new File(root, "Nomedia"), "b.mp3", 10);
        make(new File(root, "Music"), "c.mp3", 10);
        make(new File(root, ".thumbs"), "d.jpg", 10);
        File recovery = new File(Constants.RECOVERY_DIR);
        // One recovery-named file sits directly in the recovery folder and one in a subfolder;
        // only the first is expected to be found.
        File kept = make(recovery, "_slash_x_slash_song_esh_mp3::song_esh_mp3", 10);
        File below = make(new File(recovery, "sub"), "_slash_x_slash_tune_esh_mp3::tune_esh_mp3", 10);

        DeepScanAsyncTask task = new DeepScanAsyncTask(new ArrayList<>(Arrays.asList(root.getPath())), null,
                RuntimeEnvironment.getApplication());
        // The found-file lists are static, so they are cleared before this scan fills them.
        new MyCustomUtils().clearFilesCollector();
        // doInBackground runs on the test thread over the volume root, and the recovery folder is
        // then searched by a separate call.
        task.doInBackground();
        task.searchFiles(recovery.getPath(), false);
        List<String> audios = new ArrayList<>();
        for (File f : FilesPicker.foundFilesAudios) audios.add(f.getName());
        audios.sort(null);
        assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3"), audios);
        assertEquals(1, FilesPicker.foundFilesImages.size());
        assertTrue(FilesPicker.foundFiles.contains(kept));
        assertFalse(FilesPicker.foundFiles.contains(below));
    }

    /** A found file gone since the scan, and a kept one whose folder is gone, say so and stay listed. */
    @Test
    public void recoverThatCannotRestoreSaysSoAndKeepsTheFileListed() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Docs");
        File gone = make(dir, "gone.pdf", 10);
        // The encoded original folder dir/Old does not exist, so restoring this kept file must
        // fail.
        File kept = make(new File(Constants.RECOVERY_DIR), new MyAppUtils().replaceWithHiddenExtensions(dir + "/Old/old.pdf::old.pdf"), 50);
        documentsList(gone, kept);
        RecyclerView rv = NewFilesListActivity.showFilesRecyclerView;
        List<String> shown = rows(rv, R.id.fileNameTv);
        // gone is deleted after being listed, so its recovery finds no source.
        assertTrue(gone.delete());
        for (int i = 0; i < 2; i++) {
            rv.getChildAt(i).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.imageViewRecover).performClick();
            Host.await(() -> "File could not be restored".equals(ShadowToast.getTextOfLatestToast()));
            // The toast is reset so the next pass waits for a new failure toast rather than seeing
            // this one.
            ShadowToast.reset();
        }
        // Neither failed recovery removes its row, and the kept file is left in place.
        assertEquals(shown, rows(rv, R.id.fileNameTv));
        assertTrue(kept.exists());
    }

    /** Checking whether a file without a picture's extension is a picture leaves no file open. */
    @Test
    public void scanLeavesNoFileOpen() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Data");
        // 300 non-picture files are scanned, and fewer than 100 new entries are allowed under
        // /proc/self/fd, so leaving one descriptor open per file (300) would fail.
        for (int i = 0; i < 300; i++) make(dir, i + ".bin", 10);
        DeepScanAsyncTask task = new DeepScanAsyncTask(new ArrayList<>(), null, RuntimeEnvironment.getApplication());
        int open = new File("/proc/self/fd").list().length;
        task.searchFiles(dir.getPath(), false);
        assertTrue(new File("/proc/self/fd").list().length < open + 100);
    }
}
