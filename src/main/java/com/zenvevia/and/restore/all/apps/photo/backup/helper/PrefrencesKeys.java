/*
 * Key names for the Google Drive preferences, plus helpers that read and write string values in a
 * named private SharedPreferences file.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefrencesKeys {

    //Google drive
    public static String GOOGLE_DRIVE_PREF = "google_drive_pref",
            GOOGLE_DRIVE_FOLDER_CREATED = "google_drive_folder_created",
            GOOGLE_DRIVE_FOLDER_ID = "googlef_drive_folder_id";

    //gettor method
    public String getPref(Context context, String pref, String key, String defVal) {
        return context.getSharedPreferences(pref, Context.MODE_PRIVATE).getString(key, defVal);
    }

    //Setter Method

    public void setPref(Context context, String pref, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(pref, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // getPref call right after sees the new value.
        preferences.edit().putString(key, value).apply();
    }


}
