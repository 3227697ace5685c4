/*
 * Swaps the arguments to Long.compare on length, reversing the order; missing files report 0 and
 * sort last.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import java.io.File;
import java.util.Comparator;

/**
 * Largest file first.
 */
public class FileDescendingDateSize implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        return Long.compare(second.length(), first.length());
    }
}
