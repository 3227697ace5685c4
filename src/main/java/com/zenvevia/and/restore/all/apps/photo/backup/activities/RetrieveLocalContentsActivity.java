/*
 * Reads a local backup through RestoreActivity.readEntries and lists one row per entry, each row
 * joining the kept field values with newlines. The backup's parent folder name chooses which field
 * tags are kept and which placeholder counts as empty. Calendar date fields are turned from
 * milliseconds into the default date-time format. A read failure logs, shows a toast and closes
 * the activity before any list is set.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvevia.and.restore.all.apps.photo.backup.R;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Shows a local backup's entries ("filePath"; "opt" 104 for the calendar's text backup, 103 for the
 * XML ones). The file's folder tells the category: a contact's name and numbers, an event's title
 * and dates, a message's address and body, a call's name, number and type.
 */
public class RetrieveLocalContentsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_local_contents);

        // The "filePath" extra is required: the File constructor throws NullPointerException on a
        // null path.
        File file = new File(getIntent().getStringExtra("filePath"));
        ((TextView) findViewById(R.id.tv_contents_title)).setText(file.getName());

        String folder = file.getParentFile().getName();
        // Values equal to this placeholder are dropped: "null" for the XML backups, "nothing" for
        // the calendar.
        String empty = "null";
        List<String> tags;
        if (folder.equals("Contacts")) {
            tags = Arrays.asList("name", "phone");
        } else if (folder.equals("Sms")) {
            tags = Arrays.asList("address", "body");
        } else if (folder.equals("CallLogs")) {
            tags = Arrays.asList(Constants.NAME, Constants.NUMBER, Constants.CALL_TYPE);
        } else {
            tags = Arrays.asList("Title", "sDate", "eDate");
            empty = "nothing";
        }

        ArrayList<String> rows = new ArrayList<>();
        try {
            // Only an "opt" of VIEW_CALENDAR_BACKUP (104) reads the calendar's text format; 103,
            // or a missing extra, which defaults to 0, reads XML.
            for (ArrayList<String[]> entry : RestoreActivity.readEntries(file,
                    getIntent().getIntExtra("opt", 0) == Constants.VIEW_CALENDAR_BACKUP)) {
                StringBuilder row = new StringBuilder();
                for (String[] field : entry) {
                    // field[0] is the tag and field[1] the value; for a contact, ["name", "null"]
                    // or ["name", ""] is skipped.
                    if (tags.contains(field[0]) && !field[1].equals(empty) && !field[1].isEmpty()) {
                        // The calendar's dates are milliseconds
                        String text = field[0].endsWith("Date")
                                ? DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(field[1]))) : field[1];
                        // The newline goes only between values, so "Ann" then "555" makes the row
                        // "Ann\n555".
                        row.append(row.length() > 0 ? "\n" : "").append(text);
                    }
                }
                // An entry with no kept field still adds an empty row.
                rows.add(row.toString());
            }
        } catch (Exception e) {
            Log.e("RetrieveLocalContents", "Backup not read", e);
            Toast.makeText(this, R.string.read_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        ((ListView) findViewById(R.id.lv_contents)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
