/*
 * Holds an APK's label, package name, icon and file path in final fields set once, with getters
 * only.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.models;

import android.graphics.drawable.Drawable;

/**
 * An APK in the backup folder's Apps folder.
 */
public class DownlaodedAppModes {
    private final String appName, appPackageName, path;
    private final Drawable icon;

    /**
     * Three of the four arguments are Strings and the icon sits between them, so swapped names or
     * paths compile without error.
     */
    public DownlaodedAppModes(String appName, String appPackageName, Drawable icon, String path) {
        this.appName = appName;
        this.appPackageName = appPackageName;
        this.icon = icon;
        this.path = path;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }
}
