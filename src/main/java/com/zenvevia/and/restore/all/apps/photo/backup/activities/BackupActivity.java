/*
 * Runs one kind of device-data backup, chosen by the integer extra "opt", and writes the result
 * into a folder under the public Downloads directory. onCreate creates that folder and sets the
 * static is* flags to mark the chosen kind. It then starts a worker thread, or for call logs a
 * service. The SMS, calendar and contact methods query a content provider and stream the rows into
 * an XML or pipe-separated text file named by getFname, storing its path in pathToBackupFile. They
 * then post to the UI thread to show the success layout and the upload dialog. Call-log completion
 * arrives instead as an EventBus event, which is received only between onStart and onStop; errors
 * show a toast and close the screen.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.events.CallLogBackupCreated;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.BackupCallLogService;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.sofit.adshelper.core.AdsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xmlpull.v1.XmlSerializer;

public class BackupActivity extends Activity {

    private static final String TAG = "BackupActivity";
    /**
     * Absolute path of the file most recently opened by backSms, backCalendar, backBookmark or
     * backContacts. It is static, so it outlives this instance, and each new backup overwrites it.
     */
    public static String pathToBackupFile = "";
    public static String fileName;
    public static String ApplicationName;
    /**
     * The six kind flags from here to isCalendar are set by each opt branch in onCreate with
     * exactly one of them true. Being static, the last chosen kind stays readable after the
     * activity ends.
     */
    public static boolean isContact;
    public static boolean isSms;
    public static boolean isCallLog;
    public static boolean isApp;
    public static boolean isBookmark;
    public static boolean isCalendar;
    /**
     * Per-contact decision flag in backContacts: set when a raw contact qualifies for writing and
     * cleared as soon as its contact element is opened.
     */
    public static boolean hasANumber;
    /**
     * Taken from the intent extra, false when absent. When true, only raw contacts with at least
     * one phone data row are written.
     */
    public static boolean withPhoneNumber;
    /**
     * True between onStart and onStop; showUploadToDriveDialog shows its dialog only while this
     * holds.
     */
    boolean isAlive = true;
    /**
     * Backup kind from the intent; a missing extra gives 0, which matches no branch in onCreate,
     * so only the layout is shown.
     */
    int opt;
    ImageView mainImage;
    ProgressBar progress_bar_backup;
    Context context;
    /**
     * Reused for two things: the SMS cursor's column count in backSms and the raw contact row
     * count in backContacts.
     */
    int count;
    String fname;
    Calendar cal;
    Cursor dataC;
    /**
     * Cursors are kept in fields because the worker thread and runnables posted to the UI thread
     * both close them.
     */
    Cursor rawC;
    Cursor dataCal;
    FileOutputStream ostrm, log;
    File cntctdir, smsdir, caldir, appdir, apkdir;
    private FileOutputStream fileOutputStream;
    private XmlSerializer serializer;
    private TextView text_view_contacts_backed_up;
    private TextView creatingBackup;
    /**
     * Number of contact elements written in this run. It is incremented on the worker thread and
     * read inside UI-thread runnables.
     */
    private int countBackedUp = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_backup);

        context = this;

        /* load banner ads */
        AdsHelper.showBanner(this, findViewById(R.id.bannerView));


        text_view_contacts_backed_up = findViewById(R.id.text_view_contacts_backed_up);
        mainImage = findViewById(R.id.main_img);
        progress_bar_backup = findViewById(R.id.progress_bar_backup);
        creatingBackup = findViewById(R.id.tv_creating_backup);

        //Backup Option
        try {
            opt = getIntent().getIntExtra("opt", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Contacts Backup Options
        try {
            // Read before any branch runs; backupContactsInBackground later reads the static value
            // when its thread starts.
            withPhoneNumber = getIntent().getBooleanExtra("withPhoneNumber", false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("option", String.valueOf(opt));

        //creating folder for backup
        appdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath() + "/Backup and Restore All");

        // Reports only whether mkdir created the folder on this call; it stays false when the
        // folder already exists, and later code does not read it.
        boolean isPresent = false;
        if (!appdir.exists()) {
            isPresent = appdir.mkdir();

        }

        Log.e("some is", String.valueOf(isPresent));

        //starting contacts backup
        if (opt == 1) {

            //set backup message
            creatingBackup.setText(R.string.creating_contact_backup);
            // Only the contacts branch shows the running counter, because countBackedUp advances
            // only in backContacts.
            text_view_contacts_backed_up.setVisibility(View.VISIBLE);

            //setInfo
            isContact = true;
            isSms = false;
            isBookmark = false;
            isCallLog = false;
            isApp = false;
            isCalendar = false;

            // Contacts alone go through a runtime permission request. The backup thread starts
            // only from onPermissionGranted; a denial shows a toast and closes the screen.
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            backupContactsInBackground();
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            Toast.makeText(BackupActivity.this, R.string.allow_contact_permission, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    })
                    .setPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();


        }


        // The opt checks are separate ifs, but each tests a different value, so at most one branch
        // runs.
        if (opt == 4) {
            creatingBackup.setText(R.string.creating_app_backup);

            isSms = false;
            isCallLog = false;
            isContact = false;
            isApp = true;
            isBookmark = false;
            isCalendar = false;

            backupAPKinBackground();
        }

        if (opt == 5) {
            creatingBackup.setText(R.string.creating_calendar_backup);

            isSms = false;
            isCallLog = false;
            isContact = false;
            isApp = false;
            isBookmark = false;
            isCalendar = true;

            backupCalendarInBackground();

        }
        if (opt == 6) {
            creatingBackup.setText(R.string.creating_bookmark_backup);

            isSms = false;
            isCallLog = false;
            isContact = false;
            isApp = false;
            isBookmark = true;
            isCalendar = false;

            backupBookmarkInBackground();
        }
        if (opt == 11) {
            creatingBackup.setText(R.string.creating_sms_backup);

            isSms = true;
            isCallLog = false;
            isContact = false;
            isApp = false;
            isBookmark = false;
            isCalendar = false;

            backupSmsInBackground();
        }
        if (opt == 12) {
            creatingBackup.setText(R.string.creating_call_log_backup);

            isSms = false;
            isCallLog = true;
            isContact = false;
            isApp = false;
            isBookmark = false;
            isCalendar = false;

            // Call logs are written by a service instead of a local thread; the screen stays in
            // progress until onCallLogsBackupCompleted receives the completion event.
            context.startService(new Intent(context, BackupCallLogService.class));

        }


    }

    /**
     * Every caller posts this through runOnUiThread because it touches views. It swaps the spinner
     * for the success icon and appends countBackedUp to the label, so kinds other than contacts
     * show 0.
     */
    private void showSuccessLayout() {
        mainImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_success));
        progress_bar_backup.setVisibility(View.GONE);
        text_view_contacts_backed_up.setText(getString(R.string.contacts_backed_up) + countBackedUp);

        creatingBackup.setText(R.string.backup_created);
    }

    void backupAPKinBackground() {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                backAPK();
            }
        });

        thread.start();
    }

    public void backAPK() {


        apkdir = new File(appdir + "/Apk");

        // isDirectory is false when the path is missing. mkdir then makes only this one level,
        // relying on appdir having been created in onCreate.
        if (!apkdir.isDirectory()) {
            apkdir.mkdir();
        }

        fname = getFname();
    }


    /**
     * Maps null or empty text to the placeholder "nothing", so no calendar field is blank; for
     * example, a missing description is written as Description:nothing.
     */
    private String checkValue(String x) {
        if (x == null || x.equals(""))
            return "nothing";
        return x;
    }

    void backupSmsInBackground() {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                backSms("");
            }
        });

        thread.start();
    }

    /**
     * Runs on the worker thread, so all UI work below is posted with runOnUiThread. It copies
     * every row of the sms provider into an XML file under Sms.
     */
    public void backSms(String whatHasToBeSaved) {

        Log.e("backing", "sms");

        smsdir = new File(appdir + "/Sms");


        if (!smsdir.isDirectory()) {
            smsdir.mkdir();
        }

        fname = getFname();

        try {


            // A null projection returns every column, and null selection and sort return all rows
            // in the provider's default order.
            dataC =
                    getContentResolver()
                            .query(Uri.parse("content://sms"), null, null, null, null);

            // An empty cursor posts a toast and a finish 1200 ms later, but this thread carries on
            // and still writes a file holding only the smsfile root; the count check further down
            // skips the success UI.
            if (dataC.getCount() == 0) {
                runOnUiThread(new Runnable() {
                    public void run() {

                        Toast.makeText(
                                getApplicationContext(),
                                "No Data found to be backed up!",
                                Toast.LENGTH_LONG
                        ).show();

                        // The Handler is created inside a runnable already on the UI thread, so it
                        // binds to the main looper and finish runs there after the delay.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 1200);

                    }
                });

            }

            pathToBackupFile = smsdir.getAbsolutePath() + "/" + fname + ".xml";

            ostrm = new FileOutputStream(pathToBackupFile);
            // The text of the xmlhead resource goes before the root element, so it precedes all
            // other file content.
            ostrm.write(getString(R.string.xmlhead).getBytes());
            ostrm.write("<smsfile>\n".getBytes());
            // The column count is read once, since every row of one cursor has the same columns.
            count = dataC.getColumnCount();

            while (dataC.moveToNext()) {
                ostrm.write("<sms>\n".getBytes());
                // Columns 0 and 1 are not written; each later column becomes an element whose tag
                // is the column's own name.
                for (int i = 2; i < count; i++) {
                    String data = "", field = dataC.getColumnName(i);
                    ostrm.write(("<" + field + ">").getBytes());
                    try {
                        // The & is replaced first so the ampersands of entities added by later
                        // replaces are not escaped again: a<b&c becomes a<b&amp;c and then
                        // a&lt;b&amp;c. When getString yields null, replace throws and the catch
                        // writes the text null.
                        data = dataC.getString(i).replace("&", "&amp;")
                                .replace("\"", "&quot;")
                                .replace("'", "&apos;")
                                .replace("<", "&lt;")
                                .replace(">", "&gt;");
                        ostrm.write(data.getBytes());
                    } catch (NullPointerException e) {
                        ostrm.write("null".getBytes());
                    }

                    ostrm.write(("</" + field + ">\n").getBytes());
                }
                ostrm.write("</sms>\n".getBytes());
            }

            ostrm.write("</smsfile>".getBytes());

            // Closing before posting the success UI ensures the file is complete when the upload
            // dialog offers it.
            ostrm.close();
            Log.e("Backup", "done");


            // Repeats the empty check so an empty cursor gets only the finish already scheduled
            // above, not the success dialog.
            if (dataC.getCount() != 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showSuccessLayout();
                        showUploadToDriveDialog();
                    }
                });
            }
            dataC.close();

        } catch (FileNotFoundException e1) {
            // The stream failed to open, so nothing was written and only the cursor needs closing.
            dataC.close();
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BackupActivity.this, "Error:Could not create backup file!", Toast.LENGTH_LONG).show();
                }
            });
            finish();
        } catch (IOException e1) {
            // Writing failed after the stream opened, so both the cursor and the stream are closed
            // before the error toast.
            dataC.close();
            try {
                ostrm.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BackupActivity.this, "Error:error while writing to file!", Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }
    }
    
    /*--------------------------
     * BACKUP CALENDER
     * ------------------------*/

    void backupCalendarInBackground() {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                backCalendar();
            }
        });

        thread.start();
    }

    /**
     * Writes one pipe-separated line per non-deleted event from the calendar events provider into
     * Calendar/Calendar_<fname>.txt. Any exception not caught by the inner IOException handler,
     * such as one from the query itself, reaches the outer catch and is only printed, with no
     * toast or finish.
     */
    public void backCalendar() {
        try{
            Log.d(TAG, "Calandars");
            ContentResolver cr = getContentResolver();
            fname = getFname();

            caldir = new File(appdir + "/Calendar");
            if (!caldir.isDirectory()) {
                caldir.mkdir();
            }

            pathToBackupFile = caldir.getAbsolutePath() + "/Calendar_" + fname + ".txt";

            Log.d(TAG, "Path: "+pathToBackupFile);

            try {
                // Passing false truncates any existing file at this path instead of appending to
                // it.
                FileOutputStream out = new FileOutputStream(pathToBackupFile, false);
                OutputStreamWriter write = new OutputStreamWriter(out);


                Uri calendars = Uri.parse("content://com.android.calendar/events");

                // The order of this projection fixes the indexes 0 to 7 used below: deleted,
                // title, description, start, end, location, timezone and all-day.
                final Cursor cursor = cr.query(calendars, new String[]{
                        "deleted", "title", "description",
                        "dtstart", "dtend", "eventLocation",
                        "calendar_timezone", "allDay"}, null, null, null);

                if (cursor.getCount() > 0) {
                    // The while has no braces; its body is the single if, which skips rows whose
                    // deleted column reads "1".
                    while (cursor.moveToNext())
                        if (!cursor.getString(0).equals("1")) {

                            String title = checkValue(cursor.getString(1));
                            String description = checkValue(cursor.getString(2));
                            String sDate = checkValue(cursor.getString(3));
                            String eDate = checkValue(cursor.getString(4));
                            String location = checkValue(cursor.getString(5));
                            String timeZone = checkValue(cursor.getString(6));
                            String allDay = checkValue(cursor.getString(7));

                            Log.d(TAG, "backCalendar: "+allDay);

                            // For example, an event titled Lunch with no description or location
                            // writes
                            // Title:Lunch|Description:nothing|sDate:<start>|eDate:<end>|location:nothing|timeZone:<zone>|AllDay:<flag>,
                            // one line per event.
                            write.write("Title:" + title + "|Description:" + description + "|sDate:" + sDate + "|eDate:" + eDate + "|location:" + location + "|timeZone:" + timeZone + "|AllDay:" + allDay + "\n");
                        }
                    // The cursor is closed here only in the non-empty case; the empty branch
                    // closes it inside its posted runnable instead.
                    cursor.close();
                }
                else{
                    // No events: the writer is closed, leaving an empty file, and the method
                    // returns before the success UI; finish runs on the UI thread after the toast.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(BackupActivity.this, R.string.no_calendar_events_found, Toast.LENGTH_LONG).show();
                            cursor.close();
                            finish();
                        }
                    });
                    write.close();
                    return;
                }
                write.close();
            } catch (IOException e) {
                Log.d(TAG, "backCalendar: "+e.getMessage());
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(BackupActivity.this, R.string.error_while_writing_backup, Toast.LENGTH_LONG).show();
                    }
                });
                finish();
                // Returning here keeps the success layout and upload dialog below from appearing
                // after a write error.
                return;
            }

            // Reached only after every line is written and the writer is closed.
            runOnUiThread(new Runnable() {
                public void run() {
                    showSuccessLayout();
                    showUploadToDriveDialog();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /*--------------------------
     * BACKUP Bookmarks
     * ------------------------*/


    public static void getListOfBrowser(Context context){
        // Writes to the log only: the package of each activity that resolves a VIEW intent for a
        // web URL. On API 23 and later, MATCH_ALL asks the package manager not to filter the
        // matches.
        try{
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> lst;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                lst = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_ALL);
            } else {
                lst = pm.queryIntentActivities(browserIntent, 0);
            }

            Log.d(TAG, "Total Number of Browser: "+lst.size());

            for (ResolveInfo s: lst){
                Log.d(TAG, s.activityInfo.packageName);
            }

        }
        catch (Exception e){
            e.printStackTrace();
            Log.e("BrowserList Info ", e.getMessage());
        }
    }

    void backupBookmarkInBackground() {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                backBookmark();
            }
        });

        thread.start();
    }

    public void backBookmark() {
        Log.d(TAG, "Bookmarks");
        // Only logs browser packages; it does not affect which provider is queried below.
        getListOfBrowser(this);
        ContentResolver cr = getContentResolver();
        fname = getFname();

        // Reuses the caldir field to hold the Bookmarks folder.
        caldir = new File(appdir + "/Bookmarks");
        if (!caldir.isDirectory()) {
            caldir.mkdir();
        }

        pathToBackupFile = caldir.getAbsolutePath() + "/Bookmarks_" + fname + ".txt";

        Log.d(TAG, "Path: "+pathToBackupFile);

        try {
            FileOutputStream out = new FileOutputStream(pathToBackupFile, false);
            OutputStreamWriter write = new OutputStreamWriter(out);

            Uri bookmarks = Uri.parse("content://com.android.chrome.ChromeBrowserProvider/bookmarks");
            Uri bookmarksHuawei = Uri.parse("content://com.android.chrome.browser/bookmarks");

            // ContentResolver.query returns null when no provider serves the authority, which is
            // why both the log line and the loop check for null.
            Cursor cursor = cr.query(bookmarks, new String[] {
                    "_id"}, null, null, null);

            Log.d(TAG, "backBookmark: TotalBookmarks: "+(cursor == null ? 0 : cursor.getCount()));

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()){
                    Log.d(TAG, "backBookmark: "+cursor.getString(0));
                }
            }

            // The writer is closed without any content, so the file at pathToBackupFile stays
            // empty, and no success UI is posted.
            write.close();

        } catch (IOException e) {
            Log.d(TAG, "backCalendar: "+e.getMessage());
            e.printStackTrace();
        }
    }

    /*--------------------------
     * BACKUP CONTACTS
     * ------------------------*/

    void backupContactsInBackground() {

        Thread thread = new Thread(new Runnable() {
            public void run() {

                // Reads the static flag when the thread runs, so it uses the value onCreate took
                // from the intent.
                backContacts(withPhoneNumber);

            }
        });

        thread.start();
    }

    /**
     * Callers post this to the UI thread. The positive button opens UploadActivity and closes this
     * screen. The negative button closes the screen, then shows an interstitial ad. Once the
     * activity has passed onStop the dialog is not shown, and the screen stays on the success
     * layout.
     */
    public void showUploadToDriveDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(BackupActivity.this).create();
        alertDialog.setTitle(getString(R.string.upload_backup_to_drive));
        alertDialog.setMessage(getString(R.string.your_backup_file_saved));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.upload_to_drive),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(BackupActivity.this, UploadActivity.class));
                        finish();
                    }
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        AdsHelper.showInterstitialAd(BackupActivity.this);
                    }
                });
        if (isAlive) {
            alertDialog.show();
        }
    }

    /**
     * Writes each non-deleted raw contact, optionally only those with a phone row, as a contact
     * element in Contacts/ContactsBackup_<fname>.xml. Each raw contact's data rows are queried
     * twice, once to decide and once to write. Progress is posted to the UI after each written
     * contact.
     */
    public void backContacts(Boolean withPhoneNumber) {

        Log.e("Backing", "Contacts_witPhoneNummber_" + withPhoneNumber.toString());
        cntctdir = new File(appdir + "/Contacts");

        if (!cntctdir.isDirectory()) {
            cntctdir.mkdir();
        }


        // Indexes 0, 1 and 2 of this projection are the id, account name and account type read
        // with rawC.getInt(0) and getString(1) and getString(2) below.
        String[] rawContactColumns = new String[]{BaseColumns._ID
                , ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE};

        try {

            // The selection skips raw contacts flagged deleted, and sorting by ascending _id fixes
            // the order of contacts in the file.
            rawC =
                getContentResolver()
                        .query(ContactsContract.RawContacts.CONTENT_URI, rawContactColumns, "deleted!=1", null, BaseColumns._ID + " ASC");

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (rawC != null) {

            try {

                count = rawC.getCount();

                // With no raw contacts, a runnable closes the cursor, shows a toast and finishes,
                // and the return stops before any file is created.
                if (count == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(BackupActivity.this, R.string.no_data_found_to_be_backedup, Toast.LENGTH_LONG).show();
                            rawC.close();
                            finish();
                        }
                    });
                    return;

                }
            } catch (Exception e) {
                Log.e("Excp cursor 1 ", e.getLocalizedMessage());
            }
        }

        try {
            fname = getFname();
            pathToBackupFile = cntctdir.getAbsolutePath() + "/ContactsBackup_" + fname + ".xml";
            ostrm = new FileOutputStream(pathToBackupFile);
            ostrm.write(getString(R.string.xmlhead).getBytes());
            ostrm.write("<contactfile>\n".getBytes());

            // The loop ends when moveToNext returns false or when any exception in the body
            // triggers the break. Either way, the root is then closed and the success UI is shown.
            while (true) {

                try {

                    if (!rawC.moveToNext()) {
                        break;
                    }

                    // Index 2 is Phone.NUMBER, which is the generic data1 column, so for other
                    // kinds it holds their main value, such as the display name or the email
                    // address.
                    String[] dataColumns = new String[]{BaseColumns._ID, ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.NUMBER};
                    // Binds the raw contact id and the text "null". The NUMBER != 'null' filter
                    // drops rows holding that literal, and in SQL it also drops rows whose data1
                    // is NULL, because a comparison with NULL never matches.
                    String[] sArgs = new String[]{String.valueOf(rawC.getInt(0)), "null"};


                    try {
                        dataC = getContentResolver().query(
                                ContactsContract.Data.CONTENT_URI,
                                dataColumns,
                                ContactsContract.Data.RAW_CONTACT_ID + "=? and "
                                        + ContactsContract.CommonDataKinds.Phone.NUMBER + "!=?",
                                sArgs,
                                BaseColumns._ID + " ASC");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Without the option every raw contact qualifies; with it, one Phone row among
                    // its data rows is enough.
                    if (!withPhoneNumber) {
                        hasANumber = true;
                    } else {

                        try {

                            if (dataC != null) {

                                while (dataC.moveToNext()) {

                                    String mime = dataC.getString(1);
                                    if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {

                                        //here make condition only backup if phone number exists
                                        hasANumber = true;
                                    }

                                }

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (dataC != null) {
                        dataC.close();
                    }

                    //Only backup if has number option is true and number exists
                    if (hasANumber) {

                        try {


                            // Cleared at once because the flag is static and would otherwise carry
                            // over to the next raw contact.
                            hasANumber = false;
                            ostrm.write("<contact>\n".getBytes());

                            String accNameTag = "<accname>",
                                    accNameTag_ = "</accname>",
                                    accTypeTag = "<acctype>",
                                    accTypeTag_ = "</acctype>";

                            // Account name and type are appended exactly as getString returns
                            // them, so a null account is written as the text null.
                            ostrm.write((accNameTag + rawC.getString(1)
                                    + accNameTag_ + accTypeTag + rawC.getString(2) + accTypeTag_ + "\n").getBytes());


                            // Re-queried with the same arguments because the decision cursor was
                            // read to the end and closed above.
                            sArgs = new String[]{String.valueOf(rawC.getInt(0)), "null"};
                            dataC = getContentResolver().query(
                                    ContactsContract.Data.CONTENT_URI,
                                    dataColumns,
                                    ContactsContract.Data.RAW_CONTACT_ID + "=? and "
                                            + ContactsContract.CommonDataKinds.Phone.NUMBER + "!=?",
                                    sArgs,
                                    BaseColumns._ID + " ASC");

                            if (dataC != null) {

                                try {

                                    while (dataC.moveToNext()) {

                                        String mime = dataC.getString(1);
                                        // Rows whose mimetype matches none of the listed kinds
                                        // keep the <other> tag.
                                        String stag = "<other>", eTag = "</other>";
                                        if (mime.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                                            stag = "<phone>";
                                            eTag = "</phone>";
                                        } else if (mime.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                                            stag = "<name>";
                                            eTag = "</name>";
                                        } else if (mime.equals(ContactsContract.Contacts.Data.IS_PRIMARY)) {
                                            stag = "<isprimary>";
                                            eTag = "</isprimary>";
                                        } else if (mime.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                                            stag = "<email>";
                                            eTag = "</email>";
                                        } else if (mime.equals(ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)) {
                                            stag = "<note>";
                                            eTag = "</note>";
                                        } else if (mime.equals(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)) {
                                            stag = "<org>";
                                            eTag = "</org>";
                                        } else if (mime.equals(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)) {
                                            stag = "<address>";
                                            eTag = "</address>";
                                        }
                                        // TextUtils.htmlEncode escapes markup characters in the
                                        // value; for example, Tom & Jerry is written as Tom &amp;
                                        // Jerry.
                                        ostrm.write((stag + TextUtils.htmlEncode(dataC.getString(2)) + eTag + "\n").
                                                getBytes());
                                    }
                                    dataC.close();
                                } catch (Exception e) {
                                    Log.e("Move to next excp ", e.getLocalizedMessage());
                                    dataC.close();
                                }
                            }

                            ostrm.write("</contact>\n".getBytes());
                            countBackedUp++;


                            // Posted after each contact. The runnable reads countBackedUp when it
                            // runs, so it may already show a later total.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    text_view_contacts_backed_up.setText("Contacts Backed Up: " + countBackedUp);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (rawC != null) {
                rawC.close();
            }

            // Written after the loop, however it ended, so the file always closes its root element
            // on this path.
            ostrm.write("</contactfile>".getBytes());

            ostrm.close();

            runOnUiThread(new Runnable() {
                public void run() {
                    showSuccessLayout();
                    showUploadToDriveDialog();
                }
            });
        } catch (FileNotFoundException e) {
            // Raised when the file cannot be opened, before any content is written.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BackupActivity.this, R.string.error_could_not_create_backup, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        } catch (IOException e) {
            // Raised by a write after the file was opened; the stream is closed before the error
            // toast and finish.
            try {
                ostrm.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BackupActivity.this, R.string.error_while_writing_backup, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }

    }


    /**
     * Builds YEAR-MONTH-DAY_MILLIS from the current time. Calendar.MONTH counts from zero, hence
     * the +1. Fields are not zero-padded, and the last part is the millisecond within the current
     * second (0 to 999). For example, the ninth day of the fourth month at 5 ms past a second
     * gives <year>-4-9_5.
     */
    private String getFname() {
        cal = Calendar.getInstance();
        return (cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE) + "_" + cal.get(Calendar.MILLISECOND));
    }

    /**
     * EventBus calls this with the CallLogBackupCreated event tied to the service's work, and only
     * while registered between onStart and onStop. Delivery uses the poster's thread by default,
     * so the toast is posted through runOnUiThread.
     */
    @Subscribe
    public void onCallLogsBackupCompleted(CallLogBackupCreated callLogBackupCreated) {
        Log.e("Event", "Caught");
        // Events with backupFinished false are only logged by the line above.
        if (callLogBackupCreated.backupFinished) {
            Log.e("callLogsBackup", "Created");
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(BackupActivity.this, "Call Logs Backed up Successfully!", Toast.LENGTH_LONG).show();
                }
            });
            // Goes straight to UploadActivity and skips the dialog that the other backup kinds
            // show.
            startActivity(new Intent(this, UploadActivity.class));
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isAlive = true;
        // Registration here is paired with unregistration in onStop, because registering the same
        // subscriber twice makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        isAlive = false;
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource, so the options menu gets no items.
        return true;
    }

}
