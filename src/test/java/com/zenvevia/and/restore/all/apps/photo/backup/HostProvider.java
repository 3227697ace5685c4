package com.zenvevia.and.restore.all.apps.photo.backup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The device's contacts, calendar, SMS and call-log providers for tests: an in-memory SQLite
 * database whose tables are named by the URI's first path segment (the authority for content://sms),
 * with the columns the app reads and writes.
 */
public class HostProvider extends ContentProvider {

    private static final String[] TABLES = {
            "raw_contacts (_id INTEGER PRIMARY KEY, account_name, account_type, deleted INTEGER DEFAULT 0)",
            "data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype, data1)",
            "calendars (_id INTEGER PRIMARY KEY, name)",
            "events (_id INTEGER PRIMARY KEY, calendar_id, title, description, dtstart, dtend, eventLocation,"
                    + " eventTimezone, calendar_timezone, allDay, deleted INTEGER DEFAULT 0)",
            "sms (_id INTEGER PRIMARY KEY, thread_id, address, person, date, date_sent, protocol, read, status,"
                    + " type, subject, body, service_center, locked, seen)",
            "calls (_id INTEGER PRIMARY KEY, number, date, duration, type, name)"};

    SQLiteDatabase db;
    /** The cursors handed to the app, to see that it closes them. */
    final java.util.List<Cursor> given = new java.util.ArrayList<>();

    /** Registers a new, empty provider for the authority and returns it. */
    public static HostProvider host(String authority) {
        return Robolectric.setupContentProvider(HostProvider.class, authority);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().isEmpty() ? uri.getAuthority() : uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        given.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Each row of a table's columns, as "value|value|...". */
    java.util.List<String> rows(String table, String columns) {
        java.util.List<String> rows = new java.util.ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT " + columns + " FROM " + table + " ORDER BY _id", null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i > 0 ? "|" : "").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
