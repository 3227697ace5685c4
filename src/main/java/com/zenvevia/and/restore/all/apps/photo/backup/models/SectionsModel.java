/*
 * Pairs a day's title with its items in public, mutable fields.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.models;

import java.util.ArrayList;

/**
 * The recovered files of one day, under that day's title.
 */
public class SectionsModel {
    public String date;
    public ArrayList<SingleItemModel> singleItemModels;

    /**
     * Leaves date and the list null until the setters run.
     */
    public SectionsModel() {
    }

    public SectionsModel(String date, ArrayList<SingleItemModel> singleItemModels) {
        this.date = date;
        this.singleItemModels = singleItemModels;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the stored list itself, so items added through it change this section.
     */
    public ArrayList<SingleItemModel> getSingleItemModels() {
        return singleItemModels;
    }

    public void setSingleItemModels(ArrayList<SingleItemModel> singleItemModels) {
        this.singleItemModels = singleItemModels;
    }
}
