/*
 * Robolectric tests that run the app's Google Drive screens end to end against the directory
 * returned by Drive.folder. Files written under that directory are what the screens can pick, and
 * uploads are checked by reading it back. Each test builds a screen and answers the sign-in,
 * open-file or create-file request it starts through the helpers. It then asserts on that
 * directory, the local Downloads backup folders, toasts and the next started activity. Sign-in
 * state and several static fields of the app carry across screens, so setUp signs out and clears
 * DownloadActivity.savePath, and tests set the statics a screen reads before building it.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.OpenFileActivityOptions;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.BackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DeleteFileActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DownloadActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.MainActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RestoreActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RestoreSelectionActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RetrieveDriveContentsActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.SelectionNewActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.UploadActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.UploadActivityImages;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.DriveBackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.NewProgressActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-19: Drive through the stand-in; the host answers sign-in, open-file and create-file. */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of Drive's files as the app sees them; a path under it such as "Backup and Restore
     * All/sms_1.xml" is also the id string answerOpenFile hands back to pick that file.
     */
    private File drive;

    @Before
    public void setUp() {
        // Signing out first means any screen that needs an account starts a sign-in request, which
        // answerSignIn expects as the next started activity; tests that want to skip that step
        // sign in directly instead.
        GoogleSignIn.getClient(app, GoogleSignInOptions.DEFAULT_SIGN_IN).signOut();
        // savePath is static, so a value left by one test's download would otherwise carry into
        // the next test.
        DownloadActivity.savePath = null;
        drive = Drive.folder(app);
    }

    /**
     * Runs every task queued on the main looper, so work a screen posts in answer to a result has
     * run before the test asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates any missing parent folders, writes the text as UTF-8 over any existing file, and
     * returns the exact bytes so callers can compare them with assertArrayEquals against the copy
     * the app makes.
     */
    private static byte[] write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        return bytes;
    }

    /**
     * Local backup folder for one category under the public Downloads directory; "Sms" gives
     * Downloads/Backup and Restore All/Sms, where downloads for that category are saved.
     */
    private static File backupFolder(String category) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Backup and Restore All/" + category);
    }

    /**
     * Consumes the next activity the screen started, checks that it is the sign-in request and
     * replies with resultCode. Only RESULT_OK carries an account name; any other code replies with
     * no data, which the cancelled-upload test expects to count as a failed sign-in.
     * getNextStartedActivity returns null when nothing was started, so this then fails with a null
     * pointer.
     */
    static void answerSignIn(Activity activity, int resultCode) {
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(activity).receiveResult(signIn, resultCode,
                resultCode == Activity.RESULT_OK ? new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com") : null);
        idle();
    }

    /**
     * Answers the Drive file picker. A null id replies RESULT_CANCELED with no data; any other id
     * replies RESULT_OK with the DriveId decoded from that string, a path relative to the drive
     * directory, so "Backup and Restore All/photo.jpg" picks the file at drive/Backup and Restore
     * All/photo.jpg.
     */
    private static void answerOpenFile(Activity activity, String id) {
        Intent openFile = shadowOf(activity).getNextStartedActivity();
        assertEquals(DriveClient.ACTION_OPEN_FILE, openFile.getAction());
        shadowOf(activity).receiveResult(openFile, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                id == null ? null : new Intent().putExtra(OpenFileActivityOptions.EXTRA_RESPONSE_DRIVE_ID, DriveId.decodeFromString(id)));
        idle();
    }

    /**
     * Class name of the next started activity; fails with a null pointer if the screen started
     * nothing.
     */
    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void backupUploadedThenRestoredFromDriveWithSameBytes() throws Exception {
        // The file must exist before UploadActivity is built, and the static pathToBackupFile set
        // next is how the upload screen is told which file to send.
        byte[] bytes = write(new File(backupFolder("Sms"), "sms_1.xml"), "<smses count=\"1\"><sms body=\"hi\" /></smses>\n");
        BackupActivity.pathToBackupFile = new File(backupFolder("Sms"), "sms_1.xml").getAbsolutePath();

        // Job 13: BackupActivity opens the upload screen with no extras.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, new Intent(app, UploadActivity.class)).setup().get();
        // The upload runs once sign-in succeeds and keeps only the file name: it lands at Backup
        // and Restore All/sms_1.xml in Drive, not in an Sms subfolder.
        answerSignIn(upload, Activity.RESULT_OK);
        assertArrayEquals(bytes, Files.readAllBytes(new File(drive, "Backup and Restore All/sms_1.xml").toPath()));
        assertEquals(app.getString(R.string.backup_uploaded), ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());

        // Job 15: the picked file lands in the category's folder, then the restore opens.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("opt", 11)).setup().get();
        // No sign-in answer here: the account from the upload above is still signed in, so after
        // idling, the download's first request is the file picker.
        idle();
        answerOpenFile(download, "Backup and Restore All/sms_1.xml");
        // Opt 11 saves the picked file into the Sms folder under the fixed name CloudBackup.xml
        // whatever its name in Drive, sets the bar to 100, and passes the same opt on to the
        // restore screen.
        assertArrayEquals(bytes, Files.readAllBytes(new File(backupFolder("Sms"), "CloudBackup.xml").toPath()));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progressBar)).getProgress());
        Intent restore = shadowOf(download).getNextStartedActivity();
        assertEquals(RestoreActivity.class.getName(), restore.getComponent().getClassName());
        assertEquals(11, restore.getIntExtra("opt", 0));
    }

    @Test
    public void contactsRestoredFromDriveWhenTheDeviceHoldsNoBackupAndOfflineTheChoiceToasts() throws Exception {
        // Drive holds a contacts backup in the app's XML form while the local backup folder has
        // none, which is what makes the selection screen toast no_backups_found.
        write(new File(drive, "Backup and Restore All/ContactsBackup_1.xml"), app.getString(R.string.xmlhead) + "<contactfile>\n<contact>\n"
                + "<accname>null</accname><acctype>null</acctype>\n<name>Ann</name>\n<phone>555 01</phone>\n</contact>\n</contactfile>");
        // Contacts written by the restore are read back from this provider at the end.
        HostProvider contacts = HostProvider.host(ContactsContract.AUTHORITY);
        MainActivity category = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("selection", "contacts")).setup().get();
        Host.tap(category, app.getString(R.string.restore));
        // The selection screen stays open after finding no local backups, so its Drive row can
        // still be tapped.
        Activity selection = Robolectric.buildActivity(RestoreSelectionActivity.class, shadowOf(category).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.no_backups_found), ShadowToast.getTextOfLatestToast());
        assertFalse(selection.isFinishing());

        Host.tap(selection, app.getString(R.string.google_drive));
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, shadowOf(selection).getNextStartedActivity()).setup().get();
        // Sign-in is needed here because setUp signed out and nothing in this test signed in
        // again.
        answerSignIn(download, Activity.RESULT_OK);
        answerOpenFile(download, "Backup and Restore All/ContactsBackup_1.xml");
        LocalBackupTest.awaitRestored(Robolectric.buildActivity(RestoreActivity.class, shadowOf(download).getNextStartedActivity()).setup().get());
        // One contact becomes two rows in the data table, the name row then the phone row, each
        // read as mimetype|data1.
        assertEquals(Arrays.asList(StructuredName.CONTENT_ITEM_TYPE + "|Ann", Phone.CONTENT_ITEM_TYPE + "|555 01"),
                contacts.rows("data", "mimetype, data1"));

        // With no active network the same tap toasts instead of starting a download; the earlier
        // start was already consumed, so null shows that no second one was queued.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Host.tap(selection, app.getString(R.string.google_drive));
        assertEquals(app.getString(R.string.please_connect_to_internet_to_restore), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(selection).getNextStartedActivity());
    }

    @Test
    public void imageRestoreSavesOnlyTheImageIntoImages() throws Exception {
        byte[] bytes = write(new File(drive, "Backup and Restore All/photo.jpg"), "jpeg bytes");
        // Signing in directly records an account without starting any request, so the download's
        // first request is the picker.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "user@example.com"));

        // MainActivity's restore row for WhatsApp images sends opt 7.
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class,
                new Intent(app, DownloadActivity.class).putExtra("opt", 7)).setup().get();
        idle();
        answerOpenFile(download, "Backup and Restore All/photo.jpg");
        // Opt 7 saves into the Images folder under a generated name starting with image_ rather
        // than photo.jpg; a count of one shows nothing else landed in that folder.
        File[] saved = backupFolder("Images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("image_"));
        assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
    }

    /**
     * Brings UploadActivityImages up to its folder-name dialog. The image is written to disk and
     * its path is registered as the DATA column of the media rows, so the picked content URI
     * resolves to it. MainActivity.selectedImages holds that one URI for the screen to upload.
     * Returns the controller so tests can move the lifecycle on afterwards.
     */
    private ActivityController<UploadActivityImages> openFolderDialog(File image) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        write(image, "jpeg bytes of the beach");
        Host.Rows.at("media", MediaStore.Images.Media.DATA).add(image.getAbsolutePath());
        MainActivity.selectedImages = Collections.singletonList(Uri.parse("content://media/external/images/media/7"));
        ActivityController<UploadActivityImages> controller = Robolectric.buildActivity(UploadActivityImages.class).setup();
        // Once sign-in succeeds the folder-name dialog is expected to be showing, and tests fetch
        // it with ShadowDialog.getLatestDialog.
        answerSignIn(controller.get(), Activity.RESULT_OK);
        return controller;
    }

    @Test
    public void imagesUploadedIntoNamedFolder() throws Exception {
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg");
        ActivityController<UploadActivityImages> controller = openFolderDialog(image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_rename_edit_text)).setText("Holiday");
        // rename_button3 uploads into a subfolder named by the text, so "Holiday" gives Backup and
        // Restore All/Holiday/beach.jpg.
        dialog.findViewById(R.id.rename_button3).performClick();
        idle();

        assertArrayEquals(Files.readAllBytes(image.toPath()),
                Files.readAllBytes(new File(drive, "Backup and Restore All/Holiday/beach.jpg").toPath()));
        assertEquals(app.getString(R.string.files_uploaded_success), ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
    }

    @Test
    public void emptyFolderNameIsRefusedAndSkipUploadsIntoTheAppFolder() throws Exception {
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.jpg");
        ActivityController<UploadActivityImages> controller = openFolderDialog(image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.file_rename_edit_text)).setText("");
        dialog.findViewById(R.id.rename_button3).performClick();
        idle();
        // An empty name is refused with a toast and the dialog stays up; list() returns null for a
        // missing directory, so the zero count also requires the app folder to already exist and
        // be empty.
        assertEquals(app.getString(R.string.enter_folder_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(0, new File(drive, "Backup and Restore All").list().length);

        // rename_button skips naming and uploads straight into the app folder, so cat.jpg lands at
        // its top level.
        dialog.findViewById(R.id.rename_button).performClick();
        idle();
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                Files.readAllBytes(new File(drive, "Backup and Restore All/cat.jpg").toPath()));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop();
    }

    @Test
    public void aPickedImageWithNoPathIsSkippedAndTheNextUploaded() throws Exception {
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "dog.jpg");
        ActivityController<UploadActivityImages> controller = openFolderDialog(image);
        // A picker's image from a provider this device no longer has: the query gives no cursor.
        MainActivity.selectedImages = Arrays.asList(Uri.parse("content://com.example.photos/1"), MainActivity.selectedImages.get(0));
        // The list was replaced after the dialog opened; the click is expected to get past the
        // pathless first entry and still upload dog.jpg from the second.
        ShadowDialog.getLatestDialog().findViewById(R.id.rename_button).performClick();
        idle();
        assertArrayEquals(Files.readAllBytes(image.toPath()),
                Files.readAllBytes(new File(drive, "Backup and Restore All/dog.jpg").toPath()));
        controller.pause().stop();
    }

    @Test
    public void driveContentsListedAndAFileShown() throws Exception {
        // One file inside the app folder and one at Drive's root, so the root listing holds both a
        // folder and a plain file.
        write(new File(drive, "Backup and Restore All/Contacts.xml"), "<contacts>\n<contact name=\"Ann\" />\n</contacts>");
        write(new File(drive, "notes.txt"), "notes");

        RetrieveDriveContentsActivity view = Robolectric.buildActivity(RetrieveDriveContentsActivity.class,
                new Intent(app, RetrieveDriveContentsActivity.class)).setup().get();
        answerSignIn(view, Activity.RESULT_OK);
        ListView list = view.findViewById(R.id.lv_drive_items);
        // The root lists its two entries by name, with the app folder at position 0.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Backup and Restore All", list.getAdapter().getItem(0));
        assertEquals("notes.txt", list.getAdapter().getItem(1));

        // Clicking a folder replaces the list with its children, here the single Contacts.xml;
        // clicking that file then shows its text.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Contacts.xml", list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);
        idle();
        // The file was written without a final newline but is shown with one, so each of its three
        // lines comes out ending in a newline.
        assertEquals("<contacts>\n<contact name=\"Ann\" />\n</contacts>\n",
                ((TextView) view.findViewById(R.id.tv_drive_contents)).getText().toString());
    }

    @Test
    public void pickedFileDeleted() throws Exception {
        File stored = new File(drive, "Backup and Restore All/ContactsBackup_1.xml");
        write(stored, "<contacts />");

        DeleteFileActivity delete = Robolectric.buildActivity(DeleteFileActivity.class,
                new Intent(app, DeleteFileActivity.class)).setup().get();
        answerSignIn(delete, Activity.RESULT_OK);
        answerOpenFile(delete, "Backup and Restore All/ContactsBackup_1.xml");
        // Picking the file removes it from Drive's directory, then the screen toasts file_deleted
        // and finishes.
        assertFalse(stored.exists());
        assertEquals(app.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(delete.isFinishing());
    }

    @Test
    public void cancelledSignInUploadsNothingAndCancelledPickDeletesNothing() throws Exception {
        write(new File(backupFolder("Contacts"), "c.xml"), "<contacts />");
        BackupActivity.pathToBackupFile = new File(backupFolder("Contacts"), "c.xml").getAbsolutePath();
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, new Intent(app, UploadActivity.class)).setup().get();
        // A cancelled sign-in uploads nothing, records no account, toasts sign_in_failed and still
        // finishes the screen.
        answerSignIn(upload, Activity.RESULT_CANCELED);
        // drive.list() holds no entry at all, so not even the app folder was created.
        assertEquals(0, drive.list().length);
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(upload.isFinishing());

        File stored = new File(drive, "kept.xml");
        write(stored, "<kept />");
        DeleteFileActivity delete = Robolectric.buildActivity(DeleteFileActivity.class,
                new Intent(app, DeleteFileActivity.class)).setup().get();
        answerSignIn(delete, Activity.RESULT_OK);
        // Cancelling the picker deletes nothing; the screen toasts file_not_selected and finishes
        // all the same.
        answerOpenFile(delete, null);
        assertTrue(stored.exists());
        assertEquals(app.getString(R.string.file_not_selected), ShadowToast.getTextOfLatestToast());
        assertTrue(delete.isFinishing());
    }

    /**
     * Depth-first search, each parent before its children, for the first TextView whose text
     * equals text. contentEquals compares against any CharSequence, so styled text matches too.
     * Returns null when no view matches.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void switchAccountSignsOutThenDriveAsksForSignIn() {
        // Starts signed in so the switch has an account to clear.
        GoogleSignIn.getSignedInAccountFromIntent(new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "old@example.com"));
        SelectionNewActivity home = Robolectric.buildActivity(SelectionNewActivity.class).setup().get();
        home.findViewById(R.id.hamburger).performClick();
        idle();
        View row = findText(home.getWindow().getDecorView(), app.getString(R.string.switch_google_drive_account));
        // The row's text view need not be clickable itself, so the walk climbs to the nearest
        // clickable ancestor before clicking.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();

        // Switching signs out and opens the Drive contents screen, which, with no account left,
        // starts a sign-in request again.
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RetrieveDriveContentsActivity.class.getName(), next.getComponent().getClassName());
        RetrieveDriveContentsActivity view = Robolectric.buildActivity(RetrieveDriveContentsActivity.class, next).setup().get();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(view).getNextStartedActivity().getAction());
    }

    @Test
    public void recoveredFileBackedUpToDriveThenProgressScreen() throws Exception {
        File recovered = new File(Environment.getExternalStorageDirectory(), "RestoredData/report.pdf");
        byte[] bytes = write(recovered, "%PDF-1.4 report");
        // FILE_TO_UPLOAD is the static DriveBackupActivity reads for the file to send, so it must
        // be set before the screen is built.
        Constants.FILE_TO_UPLOAD = recovered;

        DriveBackupActivity backup = Robolectric.buildActivity(DriveBackupActivity.class).setup().get();
        answerSignIn(backup, Activity.RESULT_OK);
        // After sign-in the screen starts the create-file request, and by then the file already
        // sits at Drive's root under its own name, not in the app folder.
        Intent createFile = shadowOf(backup).getNextStartedActivity();
        assertEquals(DriveClient.ACTION_CREATE_FILE, createFile.getAction());
        assertArrayEquals(bytes, Files.readAllBytes(new File(drive, "report.pdf").toPath()));

        // Replying OK with no data opens the progress screen and finishes; no idle() comes first,
        // as the start is expected within receiveResult itself.
        shadowOf(backup).receiveResult(createFile, Activity.RESULT_OK, null);
        assertEquals(NewProgressActivity.class.getName(), nextStarted(backup));
        assertTrue(backup.isFinishing());
    }
}
