package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

/**
 * How many files of one type the deep scan has found.
 */
public class PickedFilesModel {
    private String name;
    private int count;

    public PickedFilesModel(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
