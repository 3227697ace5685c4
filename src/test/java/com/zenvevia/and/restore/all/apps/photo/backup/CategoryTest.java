/*
 * Robolectric tests of MainActivity as the category screen, whose "selection" extra picks the
 * category shown as an upper-case title with a live item count. Before each test, fake rows for
 * the contacts, calendar, SMS and call-log providers are set up through Host.Rows. Each test opens
 * screens, taps rows by their visible text, and checks the started activity's class and "opt"
 * extra, or the toast and absence of any start when a row is refused.
 */
package com.zenvevia.and.restore.all.apps.photo.backup;

import static com.zenvevia.and.restore.all.apps.photo.backup.Host.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.zenvevia.and.restore.all.apps.photo.backup.activities.AppListActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.BackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DeleteAllActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DeleteFileActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DownloadActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.DownloadedAppListActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.MainActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RestoreSelectionActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.activities.RetrieveDriveContentsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the category screen (MainActivity, extra "selection" as the home sends it). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Host.Rows contacts, calendar, sms, callLog;

    @Before
    public void deviceProviders() {
        // Each Host.Rows.at call takes an authority followed by column names; later add calls pass
        // values in that column order, as the sms rows (_id, address, body) show.
        contacts = Host.Rows.at(ContactsContract.AUTHORITY, "_id", "account_name", "account_type");
        calendar = Host.Rows.at("com.android.calendar", "title");
        sms = Host.Rows.at("sms", "_id", "address", "body");
        callLog = Host.Rows.at(CallLog.AUTHORITY, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.DATE);
    }

    private static MainActivity open(String selection) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selection", selection);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theTitleAndTheCountOfEachCategoryComeFromTheDevice() throws Exception {
        // Contacts from two accounts are all counted: 3 rows give "Total Contacts : 3".
        contacts.add(1, "me", "local").add(2, "me", "local").add(3, "work", "google");
        calendar.add("Dentist").add("Trip");
        // Four messages from three addresses give 4, so messages are counted per row, not per
        // address.
        sms.add(1, "555", "hi").add(2, "555", "ok").add(3, "556", "yo").add(4, "557", "no");
        callLog.add(CallLog.Calls.INCOMING_TYPE, "Ann", "555", "30", "1700000000000");
        // One installed package plus the app itself gives "Total Apps : 2".
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        shadowOf(app.getPackageManager()).installPackage(notes);

        // Each entry holds the selection extra, the expected title and the expected count text.
        String[][] expected = {{"contacts", "CONTACTS", "Total Contacts : 3"}, {"calendar", "CALENDAR", "Calendar Events : 2"},
                {"apps", "APPS", "Total Apps : 2"}, {"messages", "MESSAGES", "Total Messages : 4"},
                {"call logs", "CALL LOGS", "Total Logs : 1"}};
        final MainActivity[] screens = new MainActivity[expected.length];
        for (int i = 0; i < expected.length; i++) {
            screens[i] = open(expected[i][0]);
            assertEquals(expected[i][1], text(screens[i], R.id.text_view_selection));
        }
        // Counts first show the loading string. The lambda returns false while any screen still
        // shows it, so every count has settled before the texts are compared.
        Host.await(() -> {
            for (MainActivity screen : screens) {
                if (text(screen, R.id.textview_totalnumberofitems).equals(app.getString(R.string.loading))) {
                    return false;
                }
            }
            return true;
        });
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][2], text(screens[i], R.id.textview_totalnumberofitems));
        }
    }

    /** Taps the row showing this text and checks the screen it opens, with its "opt". */
    private static void route(Activity screen, String row, Class<?> next, int opt) {
        tap(screen, row);
        // getNextStartedActivity removes the intent it returns, so each call sees only the start
        // caused by its own tap. An intent without "opt" reads as -1.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        assertEquals(opt, intent.getIntExtra("opt", -1));
    }

    @Test
    public void eachRowOpensItsScreen() {
        // One event is added because the calendar backup row refuses with a toast when there are
        // none, as a later test shows.
        calendar.add("Dentist");
        MainActivity screen = open("contacts");
        // Within these routes, View Backups gets 200 plus the category's backup opt: contacts 1 →
        // 201, calendar 5 → 205, call logs 12 → 212.
        route(screen, app.getString(R.string.backup_all_contacts), BackupActivity.class, 1);
        route(screen, app.getString(R.string.contacts_with_phone_num), BackupActivity.class, 1);
        route(screen, "Restore", RestoreSelectionActivity.class, 1);
        route(screen, "View Backups", RestoreSelectionActivity.class, 201);
        route(screen, app.getString(R.string.delete_all_contacts), DeleteAllActivity.class, 1);
        route(screen, "Delete from Drive", DeleteFileActivity.class, -1);

        screen = open("calendar");
        route(screen, app.getString(R.string.created_calendar_backup), BackupActivity.class, 5);
        route(screen, "View Backups", RestoreSelectionActivity.class, 205);
        screen = open("messages");
        route(screen, "Create Messages Backup", BackupActivity.class, 11);
        route(screen, "Restore", RestoreSelectionActivity.class, 11);
        screen = open("call logs");
        route(screen, "Create Call Log Backup", BackupActivity.class, 12);
        route(screen, "View Backups", RestoreSelectionActivity.class, 212);

        screen = open("apps");
        // The apps category differs: its rows open app-specific screens with no opt, and Restore
        // opens DownloadActivity with opt 4.
        route(screen, app.getString(R.string.created_app_backup), AppListActivity.class, -1);
        route(screen, app.getString(R.string.download_application), DownloadedAppListActivity.class, -1);
        route(screen, "Restore", DownloadActivity.class, 4);
        route(screen, "View Backups", RetrieveDriveContentsActivity.class, -1);
    }

    private static void refused(Activity screen, String row, String toast) {
        // A refused row must show the given toast and start nothing.
        tap(screen, row);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutTheCalendarPermissionThereAreNoEvents() throws Exception {
        // With the calendar rows marked denied, the count settles on the calendar_events string
        // followed by 0, matching the "Calendar Events : 2" form above, and the backup row finds
        // no events.
        calendar.denied = true;
        MainActivity screen = open("calendar");
        Host.await(() -> text(screen, R.id.textview_totalnumberofitems).equals(app.getString(R.string.calendar_events) + 0));
        refused(screen, app.getString(R.string.created_calendar_backup), app.getString(R.string.no_calendar_events_found));
    }

    @Test
    public void driveRowsToastOfflineAndCalendarBackupNeedsEvents() {
        MainActivity screen = open("calendar");
        // No calendar rows are added here, so with the network up the backup row is refused for
        // having no events.
        refused(screen, app.getString(R.string.created_calendar_backup), app.getString(R.string.no_calendar_events_found));

        // A null active network takes the device offline. The same row now toasts about the
        // internet instead, so connectivity is checked before the event count.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        refused(screen, app.getString(R.string.created_calendar_backup), app.getString(R.string.please_connect_to_internet_for_creating_new_cloud));
        screen = open("contacts");
        refused(screen, app.getString(R.string.backup_all_contacts), app.getString(R.string.please_connect_to_internet_for_creating_new_cloud));
        refused(screen, "Delete from Drive", app.getString(R.string.please_connect_to_delete_files));
        // In the images category, Restore and View Backups show different offline messages.
        screen = open("images");
        refused(screen, "Restore", app.getString(R.string.please_connect_to_internet_to_restore));
        refused(screen, "View Backups", app.getString(R.string.please_connect_to_internet));
    }
}
