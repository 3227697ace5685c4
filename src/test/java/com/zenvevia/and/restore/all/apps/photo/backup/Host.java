package com.zenvevia.and.restore.all.apps.photo.backup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The host's side of a run: a device provider's rows, and the user's taps on a screen. */
public class Host {

    /** A device provider (contacts, calendar, SMS, call log) holding the rows a test gives it. */
    public static class Rows extends ContentProvider {
        String[] columns;
        final List<Object[]> rows = new ArrayList<>();
        /** Set when the app lacks the provider's permission: its queries and deletes throw. */
        public boolean denied;

        public static Rows at(String authority, String... columns) {
            Rows provider = Robolectric.setupContentProvider(Rows.class, authority);
            provider.columns = columns;
            return provider;
        }

        public Rows add(Object... row) {
            rows.add(row);
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (denied) {
                throw new SecurityException("Permission Denial");
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            if (denied) {
                throw new SecurityException("Permission Denial");
            }
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (up to 10 s) for work the app does on its own threads. */
    public static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    /** Taps the clickable view (a tile, a button, a drawer row) that shows this text on screen. */
    public static void tap(Activity activity, String text) {
        assertTrue("no view shows " + text, tap(activity.getWindow().getDecorView(), text));
        idle();
    }

    private static boolean tap(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
