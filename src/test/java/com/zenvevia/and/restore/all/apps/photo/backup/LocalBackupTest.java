/*
 * Drives the app's local backup, view, restore and delete screens under Robolectric, with
 * HostProvider's in-memory tables standing in for the device's contacts, calendar, SMS and
 * call-log providers. A typical test seeds a provider, runs BackupActivity until its dialog or
 * upload screen appears, then reopens the file through RestoreSelectionActivity, either to list it
 * in RetrieveLocalContentsActivity or to restore it into a freshly registered, empty provider, and
 * compares rows before and after. Backup files live under the public Downloads directory's "Backup
 * and Restore All" folder. SMS restores and deletes go ahead only after the shadow RoleManager
 * reports the SMS role as held.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenvevia.and.restore.all.apps.photo.backup.activities.BackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DeleteAllActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DownloadActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RestoreActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RestoreSelectionActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RetrieveLocalContentsActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.UploadActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.BackupCallLogService;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Jobs 5-12: local backups of contacts, calendar, messages and call logs, viewed, restored, deleted. */
@RunWith(RobolectricTestRunner.class)
public class LocalBackupTest {

    /**
     * The Robolectric application. It builds every intent and supplies permissions, system
     * services and the string resources the toasts are compared against.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow application reports these permissions as granted, so the screens' permission
        // checks pass without a request step.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The backup category folders are created beneath this directory, and backupFolder() below
        // resolves its paths against it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // These statics outlive a single test in the same JVM. Resetting them keeps a path left by
        // an earlier backup from satisfying a later test's contains() check on pathToBackupFile.
        BackupActivity.pathToBackupFile = "";
        BackupActivity.hasANumber = false;
    }

    /**
     * Writes straight into the host's database, bypassing the provider's insert(). Arguments
     * alternate column, value. Returns the new row id, which callers reuse as raw_contact_id.
     */
    private static long insert(HostProvider host, String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Steps two at a time over the name/value pairs. An odd-length argument list runs past the
        // end of the array on its last pair.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            // Each value is stored as a string, so 1700000000000L goes in as "1700000000000" and 7
            // as "7". A null is stored as SQL NULL, which rows() later prints as "null".
            values.put((String) columnsAndValues[i], columnsAndValues[i + 1] == null ? null : columnsAndValues[i + 1].toString());
        }
        return host.db.insert(table, null, values);
    }

    /** Backs up as the category screen's backup row does, until the upload dialog shows. */
    private BackupActivity backUp(int opt, boolean withPhoneNumber) throws Exception {
        // setup() runs create, start and resume. The backup itself finishes on the app's other
        // threads, so the method polls with Host.await until an alert dialog exists instead of
        // asserting straight away.
        BackupActivity activity = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class)
                .putExtra("opt", opt).putExtra("withPhoneNumber", withPhoneNumber)).setup().get();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return activity;
    }

    /** Opens the restore selection as the category screen does, and taps the newest file. */
    private Intent pick(int opt) {
        // The opt passed here becomes the selection screen's "opt" extra. The same category opt is
        // used for backUp and pick, e.g. 1 for contacts.
        Activity selection = Robolectric.buildActivity(RestoreSelectionActivity.class,
                new Intent(app, RestoreSelectionActivity.class).putExtra("opt", opt)).setup().get();
        RecyclerView files = selection.findViewById(R.id.rv_backup_files);
        // Clicks the first row laid out in the list. If no backup file exists, getChildAt returns
        // null and this line throws.
        files.getChildAt(0).performClick();
        // The clicked row only starts the next screen. Callers check which screen the returned
        // intent targets, and with which opt, before building it.
        return shadowOf(selection).getNextStartedActivity();
    }

    private List<String> view(int opt) {
        Intent intent = pick(opt);
        // For the view opts used here (201, 205, 211, 212), the selection must lead to the
        // contents screen, not to RestoreActivity.
        assertEquals(RetrieveLocalContentsActivity.class.getName(), intent.getComponent().getClassName());
        ListView list = Robolectric.buildActivity(RetrieveLocalContentsActivity.class, intent).setup().get()
                .findViewById(R.id.lv_contents);
        List<String> rows = new ArrayList<>();
        // Reads every adapter item rather than the laid-out children, so rows scrolled off screen
        // still count. For contacts, an item's text is the name plus a newline and the first phone
        // number.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /**
     * Static so that other test classes can reuse it. The restore runs off the main thread, so it
     * polls until the message ends in "restored" and returns the whole text, e.g. "2 items
     * restored", so the caller can check the count.
     */
    static String awaitRestored(Activity restore) throws Exception {
        TextView message = restore.findViewById(R.id.tv_restore_message);
        Host.await(() -> message.getText().toString().endsWith("restored"));
        return message.getText().toString();
    }

    private String restore(int opt, int code) throws Exception {
        Intent intent = pick(opt);
        assertEquals(RestoreActivity.class.getName(), intent.getComponent().getClassName());
        // The selection screen turns the category opt into a restore code, e.g. pick(1) must carry
        // Constants.RESTORE_CONTACTS. A missing extra reads as 0.
        assertEquals(code, intent.getIntExtra("opt", 0));
        return awaitRestored(Robolectric.buildActivity(RestoreActivity.class, intent).setup().get());
    }

    private static String date(long millis) {
        // Formats with the JVM's default locale and time zone, so the expected text on the
        // contents screen does not depend on the machine the test runs on.
        return DateFormat.getDateTimeInstance().format(new Date(millis));
    }

    @Test
    public void contactsAreBackedUpViewedAndRestored() throws Exception {
        HostProvider contacts = HostProvider.host(ContactsContract.AUTHORITY);
        long ann = insert(contacts, "raw_contacts", "account_name", null);
        // The name contains &, < and >. The view and restore checks below expect it back
        // unchanged, so the backup format must carry these characters through.
        insert(contacts, "data", "raw_contact_id", ann, "mimetype", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann & <Bo>");
        insert(contacts, "data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "555 01");
        insert(contacts, "data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Email.CONTENT_ITEM_TYPE, "data1", "ann@x.org");
        // Ann's email and organization rows do not appear on the contents screen, but they must
        // survive the restore in the data comparison below.
        insert(contacts, "data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "data1", "AT&T");
        long bob = insert(contacts, "raw_contacts", "account_name", "bob@x.org", "account_type", "com.google");
        insert(contacts, "data", "raw_contact_id", bob, "mimetype", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", "Bob");
        // This raw contact is marked deleted. The expected count of 2 shows the backup leaves it
        // out.
        insert(contacts, "raw_contacts", "deleted", 1);
        // Snapshot of the data rows, compared against the restored provider's rows at the end.
        List<String> data = contacts.rows("data", "raw_contact_id, mimetype, data1");

        BackupActivity backup = backUp(1, false);
        assertTrue(BackupActivity.pathToBackupFile.contains("/Contacts/ContactsBackup_"));
        assertEquals("Contacts Backed Up: 2", ((TextView) backup.findViewById(R.id.text_view_contacts_backed_up)).getText().toString());
        // Every cursor the provider handed to the app during the backup must have been closed by
        // the time the dialog shows.
        for (android.database.Cursor cursor : contacts.given) {
            assertTrue(cursor.isClosed());
        }
        // Confirming the dialog moves on to UploadActivity. Idling the main looper lets that start
        // take place before it is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UploadActivity.class.getName(), shadowOf(backup).getNextStartedActivity().getComponent().getClassName());

        // Bob has no phone number, so only his name is shown.
        assertEquals(Arrays.asList("Ann & <Bo>\n555 01", "Bob"), view(201));

        // A new, empty provider registered for the same authority. Only its tables are read below,
        // so any rows in them came from the restore.
        contacts = HostProvider.host(ContactsContract.AUTHORITY);
        assertEquals("2 items restored", restore(1, Constants.RESTORE_CONTACTS));
        assertEquals(Arrays.asList("null|null", "bob@x.org|com.google"), contacts.rows("raw_contacts", "account_name, account_type"));
        // Equal raw_contact_id values show that Ann and Bob are re-created as ids 1 and 2 in the
        // new table, which also holds because the deleted contact was not restored.
        assertEquals(data, contacts.rows("data", "raw_contact_id, mimetype, data1"));
    }

    @Test
    public void calendarIsBackedUpViewedAndRestoredWithNothingAsEmpty() throws Exception {
        HostProvider calendar = HostProvider.host("com.android.calendar");
        insert(calendar, "events", "calendar_id", 7, "title", "Dentist", "description", "Bring card", "dtstart", 1700000000000L,
                "dtend", 1700003600000L, "eventLocation", "Main St", "calendar_timezone", "Europe/Paris", "allDay", 0);
        // Holiday has no description, no end and an empty location. Each of these cases is checked
        // in the file line below.
        insert(calendar, "events", "calendar_id", 7, "title", "Holiday", "eventLocation", "", "dtstart", 1700006400000L,
                "calendar_timezone", "UTC", "allDay", 1);
        // A deleted event, left out of the backup count and the view.
        insert(calendar, "events", "title", "Gone", "deleted", 1);

        BackupActivity backup = backUp(5, false);
        // The "Contacts Backed Up" counter is hidden for categories other than contacts.
        assertEquals(View.GONE, backup.findViewById(R.id.text_view_contacts_backed_up).getVisibility());
        String file = new String(Files.readAllBytes(new File(BackupActivity.pathToBackupFile).toPath()), StandardCharsets.UTF_8);
        assertTrue(BackupActivity.pathToBackupFile.contains("/Calendar/Calendar_"));
        // The second line of the file is Holiday. Its absent description, absent end and empty
        // location are all written as "nothing", and its time zone comes from calendar_timezone.
        assertEquals("Title:Holiday|Description:nothing|sDate:1700006400000|eDate:nothing|location:nothing|timeZone:UTC|AllDay:1",
                file.split("\n")[1]);

        // Each item shows the title and the formatted start, plus the end when there is one.
        // Holiday therefore has two lines and Dentist three.
        assertEquals(Arrays.asList("Dentist\n" + date(1700000000000L) + "\n" + date(1700003600000L),
                "Holiday\n" + date(1700006400000L)), view(205));

        calendar = HostProvider.host("com.android.calendar");
        // The target calendar has _id 3, so restored events must join it instead of keeping
        // calendar_id 7.
        insert(calendar, "calendars", "_id", 3, "name", "Phone");
        assertEquals("2 items restored", restore(5, Constants.RESTORE_CALENDAR));
        // Restored rows read "nothing" back as null, carry calendar_id 3, and fill eventTimezone
        // from the saved time zone. Europe/Paris was only in calendar_timezone before.
        assertEquals(Arrays.asList("3|Dentist|Bring card|1700000000000|1700003600000|Main St|Europe/Paris|0",
                        "3|Holiday|null|1700006400000|null|null|UTC|1"),
                calendar.rows("events", "calendar_id, title, description, dtstart, dtend, eventLocation, eventTimezone, allDay"));
    }

    @Test
    public void messagesAreBackedUpViewedAndRestoredOnceTheSmsRoleIsGiven() throws Exception {
        HostProvider sms = HostProvider.host("sms");
        // The body mixes &, double quotes, < and an apostrophe, all of which must come back
        // unchanged through the backup and the restore.
        insert(sms, "sms", "thread_id", 4, "address", "+1555", "date", 1700000000000L, "read", 1, "type", 1,
                "body", "Tom & \"Jerry\" <it's>", "seen", 1);
        insert(sms, "sms", "thread_id", 5, "address", "+1666", "date", 1700000100000L, "read", 0, "type", 2, "body", "ok");
        // The columns compared before and after. subject and the second message's seen are null in
        // both.
        String columns = "address, body, date, read, type, subject, seen";
        List<String> messages = sms.rows("sms", columns);

        backUp(11, false);
        assertTrue(BackupActivity.pathToBackupFile.contains("/Sms/"));
        assertEquals(Arrays.asList("+1555\nTom & \"Jerry\" <it's>", "+1666\nok"), view(211));

        sms = HostProvider.host("sms");
        Intent intent = pick(11);
        assertEquals(Constants.RESTORE_SMS, intent.getIntExtra("opt", 0));
        RoleManager roles = app.getSystemService(RoleManager.class);
        // The role is available but not yet held, so the restore must request it first.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);
        Activity restore = Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
        // The restore screen asks for the role with startActivityForResult, and the check below
        // shows no message has been written before the answer arrives.
        ShadowActivity.IntentForResult request = shadowOf(restore).getNextStartedActivityForResult();
        assertEquals(roles.createRequestRoleIntent(RoleManager.ROLE_SMS).getAction(), request.intent.getAction());
        assertEquals(Collections.emptyList(), sms.rows("sms", columns));

        // The role must be held before the OK result is delivered, so that the restore proceeds
        // after the answer.
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(restore).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("2 items restored", awaitRestored(restore));
        assertEquals(messages, sms.rows("sms", columns));
    }

    @Test
    public void callLogsAreBackedUpByTheServiceViewedAndRestored() throws Exception {
        HostProvider calls = HostProvider.host("call_log");
        insert(calls, "calls", "number", "+1555", "date", 1700000000000L, "duration", 30, "type", 1, "name", "Ann");
        // This call has no name, so its list item below starts with the number.
        insert(calls, "calls", "number", "+1666", "date", 1700000100000L, "duration", 0, "type", 3);
        insert(calls, "calls", "number", "+1777", "date", 1700000200000L, "duration", 0, "type", 5, "name", "Cy");
        String columns = "number, date, duration, type, name";
        List<String> log = calls.rows("calls", columns);

        BackupActivity backup = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class)
                .putExtra("opt", 12).putExtra("withPhoneNumber", true)).setup().get();
        // With opt 12 the screen shows this text and hands the work to a service, not a dialog.
        assertEquals("Creating call logs backup...", ((TextView) backup.findViewById(R.id.tv_creating_backup)).getText().toString());
        Intent service = shadowOf(backup).getNextStartedService();
        // Skips other services the activity starts until BackupCallLogService's intent appears. If
        // it never starts, getNextStartedService returns null and the loop throws.
        while (!service.getComponent().getClassName().equals(BackupCallLogService.class.getName())) {
            service = shadowOf(backup).getNextStartedService();
        }
        // Robolectric only records started services, so the test builds the service from the
        // recorded intent and runs its start command itself.
        Robolectric.buildService(BackupCallLogService.class, service).create().startCommand(0, 1);
        Host.await(() -> shadowOf(backup).peekNextStartedActivity() != null);
        assertEquals(UploadActivity.class.getName(), shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BackupActivity.pathToBackupFile.contains("/CallLogs/"));

        // Items are newest first, by the dates above. Types 1 and 3 show as INCOMING and MISSED,
        // while type 5 is shown as the raw number.
        assertEquals(Arrays.asList("Cy\n+1777\n5", "+1666\nMISSED", "Ann\n+1555\nINCOMING"), view(212));

        calls = HostProvider.host("call_log");
        assertEquals("3 items restored", restore(12, Constants.RESTORE_CALL_LOGS));
        List<String> restored = calls.rows("calls", columns);
        // The restored rows come out in the reverse of the original insert order, so reversing
        // them lets the list match the snapshot taken before the backup.
        Collections.reverse(restored);
        assertEquals(log, restored);
    }

    @Test
    public void theFirstCallLogBackupMakesTheBackupFolder() throws Exception {
        HostProvider.host("call_log");
        File calls = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Backup and Restore All/CallLogs");
        // Started with no intent and an empty call log. The wait below requires exactly one file
        // in the CallLogs folder.
        Robolectric.buildService(BackupCallLogService.class).create().startCommand(0, 1);
        Host.await(() -> calls.list() != null && calls.list().length == 1);
    }

    @Test
    public void deleteAllEmptiesContactsAndMessagesAfterTheSmsRole() throws Exception {
        HostProvider contacts = HostProvider.host(ContactsContract.AUTHORITY);
        insert(contacts, "raw_contacts", "account_name", "a");
        insert(contacts, "raw_contacts", "account_name", "b");
        Activity delete = Robolectric.buildActivity(DeleteAllActivity.class,
                new Intent(app, DeleteAllActivity.class).putExtra("opt", 1)).setup().get();
        delete.findViewById(R.id.tv_go_delete).performClick();
        // Each poll advances the main looper by 3 seconds, so the delayed done layout and the
        // finish can run between checks.
        Host.await(() -> {
            // the done layout shows 3 s after the delete
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            return delete.isFinishing();
        });
        assertEquals(Collections.emptyList(), contacts.rows("raw_contacts", "_id"));
        // Success is shown on the deleted layout before the screen finishes.
        assertTrue(delete.findViewById(R.id.deleted_successfully_layout).isShown());

        HostProvider sms = HostProvider.host("sms");
        insert(sms, "sms", "address", "+1555", "body", "hi");
        RoleManager roles = app.getSystemService(RoleManager.class);
        // As in the SMS restore, the role is available but not held, so the delete first asks for
        // it.
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_SMS);
        Activity deleteSms = Robolectric.buildActivity(DeleteAllActivity.class,
                new Intent(app, DeleteAllActivity.class).putExtra("opt", 11)).setup().get();
        deleteSms.findViewById(R.id.tv_go_delete).performClick();
        ShadowActivity.IntentForResult request = shadowOf(deleteSms).getNextStartedActivityForResult();
        // The message is still present after the click, because nothing is deleted while the role
        // request is pending.
        assertEquals(1, sms.rows("sms", "_id").size());
        shadowOf(roles).addHeldRole(RoleManager.ROLE_SMS);
        shadowOf(deleteSms).receiveResult(request.intent, Activity.RESULT_OK, null);
        Host.await(() -> sms.rows("sms", "_id").isEmpty());
    }

    @Test
    public void aRefusedCallLogDeleteClosesItsProgressDialog() throws Exception {
        // A provider that throws SecurityException on query and delete stands in for a call log
        // the app may not touch.
        Host.Rows.at("call_log", "_id").denied = true;
        Activity delete = Robolectric.buildActivity(DeleteAllActivity.class,
                new Intent(app, DeleteAllActivity.class).putExtra("opt", 12)).setup().get();
        delete.findViewById(R.id.tv_go_delete).performClick();
        // Waits until a dialog has been shown and then dismissed, i.e. the progress dialog is
        // closed even though the delete threw.
        Host.await(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The screen stays on its caution layout instead of moving to the deleted layout.
        assertTrue(delete.findViewById(R.id.delete_caution_layout).isShown());
    }

    @Test
    public void withPhoneNumberSkipsContactsWithoutOneAndEmptyCategoriesToastAndClose() throws Exception {
        HostProvider contacts = HostProvider.host(ContactsContract.AUTHORITY);
        // No withPhoneNumber extra is passed. The contacts provider is empty, so the screen toasts
        // and finishes.
        Activity empty = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class)
                .putExtra("opt", 1)).setup().get();
        Host.await(empty::isFinishing);
        assertEquals(app.getString(R.string.no_data_found_to_be_backedup), ShadowToast.getTextOfLatestToast());
        HostProvider.host("com.android.calendar");
        // A plain file named Calendar sits where the Calendar backup folder would go, so writing
        // the backup fails and the error toast is shown.
        File calendar = new File(backupFolder(""), "Calendar");
        assertTrue(calendar.createNewFile());
        assertEquals(app.getString(R.string.error_while_writing_backup), closed(5));
        assertTrue(calendar.delete());
        // With the blocking file removed, the empty calendar gives the "no events" toast instead.
        assertEquals(app.getString(R.string.no_calendar_events_found), closed(5));
        // None of the three empty or failed backups reached the confirmation dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        long ann = insert(contacts, "raw_contacts", "account_name", null);
        insert(contacts, "data", "raw_contact_id", ann, "mimetype", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", "Ann");
        insert(contacts, "data", "raw_contact_id", ann, "mimetype", CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", "555");
        long bob = insert(contacts, "raw_contacts", "account_name", null);
        insert(contacts, "data", "raw_contact_id", bob, "mimetype", CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "data1", "Bob");
        // withPhoneNumber is true, so Bob, who has no phone row, is skipped and the count is 1.
        BackupActivity backup = backUp(1, true);
        assertEquals("Contacts Backed Up: 1", ((TextView) backup.findViewById(R.id.text_view_contacts_backed_up)).getText().toString());
        assertEquals(Collections.singletonList("Ann\n555"), view(201));

        // No backup files exist for this opt in this test, so the selection screen finishes at
        // once with a toast.
        Activity selection = Robolectric.buildActivity(RestoreSelectionActivity.class,
                new Intent(app, RestoreSelectionActivity.class).putExtra("opt", 212)).setup().get();
        assertTrue(selection.isFinishing());
        assertEquals(app.getString(R.string.no_backups_found), ShadowToast.getTextOfLatestToast());
    }

    /** Backs up, waits for the screen to close, and gives the toast it showed. */
    private String closed(int opt) throws Exception {
        // Passes only opt, unlike backUp, and waits for the screen to finish rather than for a
        // dialog.
        Activity backup = Robolectric.buildActivity(BackupActivity.class, new Intent(app, BackupActivity.class).putExtra("opt", opt)).setup().get();
        Host.await(backup::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void restoresWhatDriveSavedAndStopsWithoutTheSmsRole() throws Exception {
        HostProvider calendar = HostProvider.host("com.android.calendar");
        // The target calendar has _id 2 and no name.
        insert(calendar, "calendars", "_id", 2);
        File folder = backupFolder("Calendar");
        // Static path shared with RestoreActivity, with the trailing slash included. The same
        // value appears in the opt 4 message below.
        DownloadActivity.savePath = folder.getAbsolutePath() + "/";
        // One event line in the backup's own field format, with "nothing" standing for absent
        // values.
        Files.write(new File(folder, "DCalendar.txt").toPath(),
                "Title:Gym|Description:nothing|sDate:1|eDate:2|location:nothing|timeZone:UTC|AllDay:0\n".getBytes());
        // Opened straight with opt 5 and no file picked, the restore reads DCalendar.txt from the
        // folder set above and inserts its one event.
        assertEquals("1 items restored", awaitRestored(Robolectric.buildActivity(RestoreActivity.class,
                new Intent(app, RestoreActivity.class).putExtra("opt", 5)).setup().get()));
        assertEquals(Collections.singletonList("2|Gym|null|1|2|null|UTC|0"),
                calendar.rows("events", "calendar_id, title, description, dtstart, dtend, eventLocation, eventTimezone, allDay"));

        Activity apk = Robolectric.buildActivity(RestoreActivity.class, new Intent(app, RestoreActivity.class).putExtra("opt", 4)).setup().get();
        // With opt 4 the screen restores nothing and only reports where the file was saved.
        assertEquals("File saved in " + DownloadActivity.savePath, ((TextView) apk.findViewById(R.id.tv_restore_message)).getText().toString());

        HostProvider sms = HostProvider.host("sms");
        shadowOf(app.getSystemService(RoleManager.class)).addAvailableRole(RoleManager.ROLE_SMS);
        // A minimal SMS backup holding one message, written so that pick(11) has a file to open.
        Files.write(new File(backupFolder("Sms"), "1.xml").toPath(), "<smsfile>\n<sms>\n<address>1</address>\n</sms>\n</smsfile>".getBytes());
        Activity restore = Robolectric.buildActivity(RestoreActivity.class, pick(11)).setup().get();
        // The role request is answered with RESULT_CANCELED while the role is still not held.
        shadowOf(restore).receiveResult(shadowOf(restore).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.sms_role_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(restore.isFinishing());
        // The screen toasts, finishes and writes no messages.
        assertEquals(Collections.emptyList(), sms.rows("sms", "_id"));
    }

    /**
     * Creates the folder under Downloads if it is missing and returns it. An empty category gives
     * the shared "Backup and Restore All" root.
     */
    private static File backupFolder(String category) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Backup and Restore All/" + category);
        folder.mkdirs();
        return folder;
    }
}
