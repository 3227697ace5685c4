/*
 * Compares lastModified milliseconds via Long.compare; missing files report 0, so they sort before
 * all others.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import java.io.File;
import java.util.Comparator;

/**
 * Oldest file first.
 */
public class FileAscendingDate implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        return Long.compare(first.lastModified(), second.lastModified());
    }
}
