/*
 * Compares lengths in bytes via Long.compare; missing files report length 0, so they sort first.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import java.io.File;
import java.util.Comparator;

/**
 * Smallest file first.
 */
public class FileDateSizeAscending implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        return Long.compare(first.length(), second.length());
    }
}
