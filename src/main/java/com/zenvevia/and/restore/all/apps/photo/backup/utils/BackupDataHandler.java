/*
 * Queries the system call log through the content resolver and turns each row into a CallLog for
 * the backup.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import com.zenvevia.and.restore.all.apps.photo.backup.models.CallLog;

import java.util.ArrayList;

/**
 * Reads the device's data for the backups.
 */
public class BackupDataHandler {

    /**
     * Written as the call type in place of the matching Calls type codes.
     */
    public static final String INCOMING = "INCOMING", OUTGOING = "OUTGOING", MISSED = "MISSED";

    /**
     * The device's call log, newest first. The call type is INCOMING, OUTGOING or MISSED (any
     * other type as its number), the time is in milliseconds since the epoch.
     */
    public static ArrayList<CallLog> getCallDetails(Context context) {
        ArrayList<CallLog> callLogs = new ArrayList<>();
        // A null projection asks for every column; try-with-resources closes the cursor even if a
        // row throws.
        try (Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI, null, null, null, Calls.DATE + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // The raw type text is the default, so a type code outside the three cases, say 4,
                // is stored as "4".
                String type = cursor.getString(cursor.getColumnIndex(Calls.TYPE));
                switch (cursor.getInt(cursor.getColumnIndex(Calls.TYPE))) {
                    case Calls.INCOMING_TYPE:
                        type = INCOMING;
                        break;
                    case Calls.OUTGOING_TYPE:
                        type = OUTGOING;
                        break;
                    case Calls.MISSED_TYPE:
                        type = MISSED;
                        break;
                }
                // Name, number, duration and date go through MyCustomUtils.checkNullString; the
                // date column read as text keeps its millisecond value.
                callLogs.add(new CallLog(
                        MyCustomUtils.checkNullString(cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME))),
                        MyCustomUtils.checkNullString(cursor.getString(cursor.getColumnIndex(Calls.NUMBER))),
                        type,
                        MyCustomUtils.checkNullString(cursor.getString(cursor.getColumnIndex(Calls.DURATION))),
                        MyCustomUtils.checkNullString(cursor.getString(cursor.getColumnIndex(Calls.DATE)))));
            }
        }
        // An empty list when the query returns null or no rows.
        return callLogs;
    }
}
