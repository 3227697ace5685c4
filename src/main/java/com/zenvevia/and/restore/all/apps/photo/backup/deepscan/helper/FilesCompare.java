package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import java.io.File;
import java.util.Comparator;

/**
 * Newest file first, the order in which the deep scan visits a folder.
 */
public class FilesCompare implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
