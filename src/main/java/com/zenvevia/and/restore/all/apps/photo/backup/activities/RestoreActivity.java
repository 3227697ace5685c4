/*
 * Turns a backup file back into provider rows. onCreate maps "opt" to a category folder and
 * resolves the file; for messages it first makes sure the app holds the SMS role, which may go
 * through onActivityResult. restoreInBackground then runs restore off the main thread. restore
 * parses the file with readEntries into entries of {tag, value} pairs, inserts each entry, counts
 * successes in restored and posts the count back to the UI. Contacts go in as one batch per
 * contact; the other categories use the shared insert helper with their own empty marks.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.Telephony;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sofit.adshelper.core.AdsHelper;
import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.BackupDataHandler;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Writes a backup back to the device. "opt" 101, 102, 105 or 106 (FilesListAdapter) names a file
 * by "fileName" in the contacts, calendar, messages or call logs folder; DownloadActivity's 1, 5,
 * 11, 3 or 12 restore the file it saved in DownloadActivity.savePath, and its 2, 4 and 7 (images,
 * apps) only show where it was saved.
 */
public class RestoreActivity extends Activity {

    private static final String TAG = "RestoreActivity";
    /**
     * Request code used to match the SMS role or default-app request in onActivityResult.
     */
    private static final int DEFAULT_MESSAGE_APP_REQUEST_CODE = 4;
    /** A contact's row tags in BackupActivity.backContacts, their mime types; each value is data1. */
    private static final String[] CONTACT_TAGS = {"phone", "name", "email", "note", "org", "address"};
    /**
     * Parallel to CONTACT_TAGS by index: the tag "email" at index 2 selects Email's item type.
     * Reordering one array without the other would label data with the wrong type.
     */
    private static final String[] CONTACT_MIME_TYPES = {CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
            CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            CommonDataKinds.Note.CONTENT_ITEM_TYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
            CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
    /** The fields of a calendar backup line and the event columns they go back to. */
    private static final String[] CALENDAR_TAGS = {"Title", "Description", "sDate", "eDate", "location", "timeZone", "AllDay"};
    /**
     * Index-aligned with CALENDAR_TAGS, so "sDate" feeds DTSTART and "eDate" feeds DTEND.
     */
    private static final String[] EVENT_COLUMNS = {CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION,
            CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.ALL_DAY};
    /** The message columns written back; ids, threads and the rest are the provider's own. */
    private static final String[] SMS_COLUMNS = {Telephony.Sms.ADDRESS, Telephony.Sms.BODY, Telephony.Sms.DATE,
            Telephony.Sms.DATE_SENT, Telephony.Sms.TYPE, Telephony.Sms.READ, Telephony.Sms.SEEN, Telephony.Sms.STATUS,
            Telephony.Sms.SUBJECT, Telephony.Sms.SERVICE_CENTER, Telephony.Sms.LOCKED, Telephony.Sms.PROTOCOL};
    /**
     * Index-aligned with CALL_COLUMNS. The call type is not listed here because restore maps it
     * separately.
     */
    private static final String[] CALL_TAGS = {Constants.NAME, Constants.NUMBER, Constants.CALL_DURATION, Constants.CALL_DAY_TIME};
    private static final String[] CALL_COLUMNS = {Calls.CACHED_NAME, Calls.NUMBER, Calls.DURATION, Calls.DATE};

    private ImageView restoreImage;
    private ProgressBar restoreProgress;
    private TextView restoreMessage;
    /**
     * folder selects both the reader (text for Calendar, XML otherwise) and the insert path in
     * restore.
     */
    private String folder;
    private File file;
    /**
     * Counts the entries the provider accepted. It is written by the background thread and read by
     * the UI post after the loop.
     */
    private int restored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_restore);
        AdsHelper.showBanner(this, findViewById(R.id.bannerView));

        restoreImage = findViewById(R.id.restore_img);
        restoreProgress = findViewById(R.id.restore_progress);
        restoreMessage = findViewById(R.id.tv_restore_message);

        int opt = getIntent().getIntExtra("opt", 0);
        switch (opt) {
            case 1:
            case Constants.RESTORE_CONTACTS:
                folder = "Contacts";
                break;
            case 5:
            case Constants.RESTORE_CALENDAR:
                folder = "Calendar";
                break;
            case 11:
            case Constants.RESTORE_SMS:
                folder = "Sms";
                break;
            case 3:
            case 12:
            case Constants.RESTORE_CALL_LOGS:
                folder = "CallLogs";
                break;
            default:
                // Any other code, such as images or apps, has no restore step. The screen shows
                // success with the save path and returns before file or folder is set.
                showDone(getString(R.string.file_saved_in, DownloadActivity.savePath));
                return;
        }
        String fileName = getIntent().getStringExtra("fileName");
        if (fileName != null) {
            // A given file name is looked up inside the category's local backup folder; without a
            // name, the downloaded file is used.
            file = new File(RestoreSelectionActivity.backupFolder(folder), fileName);
        } else {
            // Only opt 5 names the calendar text file. Other download codes read savePath +
            // "CloudBackup.xml"; for example, opt 11 reads the messages from that XML file.
            file = new File(DownloadActivity.savePath + (opt == 5 ? "DCalendar.txt" : "CloudBackup.xml"));
        }

        // Only the default SMS app can write messages: its role is asked as DeleteAllActivity asks it.
        if (!folder.equals("Sms") || getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
            restoreInBackground();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = (RoleManager) getSystemService(Context.ROLE_SERVICE);
            // Where the device has no SMS role, a message restore cannot go ahead, so the screen
            // closes.
            if (!roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                Toast.makeText(this, R.string.sms_role_needed, Toast.LENGTH_LONG).show();
                finish();
            } else if (roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                restoreInBackground();
            } else {
                startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS), DEFAULT_MESSAGE_APP_REQUEST_CODE);
            }
        } else {
            // Before Android 10, the platform's change-default dialog is used instead, and its
            // result returns under the same request code.
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getPackageName());
            startActivityForResult(intent, DEFAULT_MESSAGE_APP_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from either request means the user accepted this app as the SMS handler. Any
        // other result closes the screen without writing messages.
        if (requestCode == DEFAULT_MESSAGE_APP_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                restoreInBackground();
            } else {
                Toast.makeText(this, R.string.sms_role_needed, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    private void restoreInBackground() {
        // File parsing and provider writes run on a plain thread. UI changes from that thread go
        // through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                restore();
            }
        }).start();
    }

    /** Restores entry by entry; an entry that the provider refuses is logged and skipped. */
    private void restore() {
        try {
            ArrayList<ArrayList<String[]>> entries = readEntries(file, folder.equals("Calendar"));
            String calendarId = null;
            if (folder.equals("Calendar")) {
                // Events go into the device's first calendar.
                Cursor calendars = getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                        new String[]{CalendarContract.Calendars._ID}, null, null, null);
                if (calendars != null && calendars.moveToFirst()) {
                    // Column 0 is _ID, the only projected column. If moveToFirst fails because
                    // there are no calendars, calendarId stays null.
                    calendarId = calendars.getString(0);
                }
                if (calendars != null) {
                    calendars.close();
                }
            }
            // ProgressBar may be updated from any thread.
            restoreProgress.setMax(entries.size());
            // The progress maximum is the entry count, so the bar advances once per entry whether
            // that entry was restored or skipped.
            for (ArrayList<String[]> entry : entries) {
                try {
                    // A fresh ContentValues per entry keeps one entry's columns out of the next.
                    // The Calendar and call-log cases fill it in before insert adds the tag
                    // values.
                    ContentValues values = new ContentValues();
                    switch (folder) {
                        case "Contacts":
                            restoreContact(entry);
                            break;
                        case "Calendar":
                            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                            insert(CalendarContract.Events.CONTENT_URI, entry, CALENDAR_TAGS, EVENT_COLUMNS, "nothing", values);
                            break;
                        case "Sms":
                            // Message backups use the column names themselves as tags, so the same
                            // array serves both roles. "null" marks an empty field.
                            insert(Telephony.Sms.CONTENT_URI, entry, SMS_COLUMNS, SMS_COLUMNS, "null", values);
                            break;
                        default:
                            // The default branch covers CallLogs. Stored type names map to
                            // provider constants: for example, BackupDataHandler.MISSED becomes
                            // String.valueOf(Calls.MISSED_TYPE). Any other text is written as is,
                            // and a missing tag stores null.
                            String type = value(entry, Constants.CALL_TYPE, null);
                            values.put(Calls.TYPE, BackupDataHandler.INCOMING.equals(type) ? String.valueOf(Calls.INCOMING_TYPE)
                                    : BackupDataHandler.OUTGOING.equals(type) ? String.valueOf(Calls.OUTGOING_TYPE)
                                    : BackupDataHandler.MISSED.equals(type) ? String.valueOf(Calls.MISSED_TYPE) : type);
                            insert(Calls.CONTENT_URI, entry, CALL_TAGS, CALL_COLUMNS, "", values);
                            break;
                    }
                    // Counted only when the insert or batch call returned without throwing.
                    restored++;
                } catch (Exception e) {
                    Log.e(TAG, "Entry not restored", e);
                }
                restoreProgress.incrementProgressBy(1);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showDone(getString(R.string.items_restored, restored));
                }
            });
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "Backup not read", e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(RestoreActivity.this, R.string.read_failed, Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    /** A raw contact with the backup's account, then its data rows, in one batch. */
    private void restoreContact(ArrayList<String[]> entry) throws Exception {
        // Operation 0 is the raw contact. Each data row refers back to its id through
        // withValueBackReference(..., 0), so the whole contact is applied in one applyBatch.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, value(entry, "accname", "null"))
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, value(entry, "acctype", "null"))
                .build());
        for (String[] field : entry) {
            // Tags outside CONTACT_TAGS, such as accname and acctype, add no data row. A repeated
            // tag, such as two phone fields, adds one row each.
            int kind = Arrays.asList(CONTACT_TAGS).indexOf(field[0]);
            if (kind >= 0) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, CONTACT_MIME_TYPES[kind])
                        .withValue(ContactsContract.Data.DATA1, field[1])
                        .build());
            }
        }
        getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
    }

    /**
     * Inserts the entry's values of the tags into the columns, leaving out the ones the backup marks
     * empty: "nothing" in the calendar's, "null" in the messages', "" in the call logs'.
     */
    private void insert(Uri uri, ArrayList<String[]> entry, String[] tags, String[] columns, String empty, ContentValues values) {
        // Tag i fills column i. For example, the calendar field "location:nothing" gives null, so
        // EVENT_LOCATION is left out, while "Title:Lunch" sets TITLE to "Lunch".
        for (int i = 0; i < tags.length; i++) {
            String value = value(entry, tags[i], empty);
            if (value != null) {
                values.put(columns[i], value);
            }
        }
        // The returned Uri is not checked; only an exception thrown here marks the entry as
        // skipped in restore.
        getContentResolver().insert(uri, values);
    }

    /**
     * Runs on the main thread: onCreate calls it directly, and restore posts it through
     * runOnUiThread.
     */
    private void showDone(String message) {
        restoreImage.setImageResource(R.drawable.ic_success);
        restoreProgress.setVisibility(View.GONE);
        restoreMessage.setText(message);
    }

    /**
     * A backup's entries, each a list of {tag, value}: the children of each element under the XML
     * file's root, or the "tag:value" fields of each line of the calendar's text file.
     */
    static ArrayList<ArrayList<String[]>> readEntries(File file, boolean isCalendar) throws IOException, XmlPullParserException {
        ArrayList<ArrayList<String[]>> entries = new ArrayList<>();
        if (isCalendar) {
            // In the calendar text, each line is one event. Fields are split on "|" and each field
            // at its first ":", so values may contain further colons. For example,
            // "Title:Call|sDate:1000" gives [Title, Call] and [sDate, 1000].
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    ArrayList<String[]> entry = new ArrayList<>();
                    for (String field : line.split("\\|")) {
                        String[] pair = field.split(":", 2);
                        // Fields without a colon are dropped, and a line with no valid field adds
                        // no entry.
                        if (pair.length == 2) {
                            entry.add(pair);
                        }
                    }
                    if (!entry.isEmpty()) {
                        entries.add(entry);
                    }
                }
            }
            return entries;
        }
        try (InputStream in = new FileInputStream(file)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Each element at depth 2, directly under the root, starts a new entry, and its
                // depth-3 children become {name, text} pairs. For example,
                // <r><c><phone>5</phone></c></r> yields one entry holding [phone, 5].
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    entries.add(new ArrayList<String[]>());
                } else if (event == XmlPullParser.START_TAG && parser.getDepth() == 3) {
                    // nextText reads up to the element's end tag, so a depth-3 element that has
                    // child elements makes the parser throw XmlPullParserException.
                    entries.get(entries.size() - 1).add(new String[]{parser.getName(), parser.nextText()});
                }
            }
        }
        return entries;
    }

    /** The first value of the tag in the entry; null when there is none or it is the backup's empty mark. */
    static String value(ArrayList<String[]> entry, String tag, String empty) {
        for (String[] field : entry) {
            // Matching is exact and case-sensitive. Only the first matching field counts, so later
            // values of a repeated tag are ignored here.
            if (field[0].equals(tag)) {
                // A null empty mark, as used for the call type, never equals a string, so the
                // stored value is returned as is.
                return field[1].equals(empty) ? null : field[1];
            }
        }
        return null;
    }
}
