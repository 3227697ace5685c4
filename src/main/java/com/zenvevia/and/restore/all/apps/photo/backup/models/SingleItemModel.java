package com.zenvevia.and.restore.all.apps.photo.backup.models;

import java.io.File;

/**
 * One recovered file in a dated section.
 */
public class SingleItemModel {
    public File imageFile;

    public SingleItemModel(File imageFile) {
        this.imageFile = imageFile;
    }
}
