package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Finds the roots of the device's storage volumes.
 */
public class VolumGetter {

    /**
     * Each volume's root, from the app's external files folder on it ("root/Android/data/...").
     */
    public static ArrayList<String> getStorageVolumes(Context context) {
        ArrayList<String> volumes = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int android = path.indexOf("/Android/data/");
            volumes.add(android > 0 ? path.substring(0, android) : path);
        }
        return volumes;
    }
}
