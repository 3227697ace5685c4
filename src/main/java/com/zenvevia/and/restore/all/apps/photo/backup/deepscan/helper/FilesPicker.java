/*
 * Holds process-wide static collections shared by the file-picking code. They cover found files
 * split into images, videos, audios and documents plus a combined list, folder-keyed groups with
 * their key list, date sections, the current selection and deleted files. Nothing here fills or
 * clears them, and they are unsynchronized ArrayList and HashMap instances.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import com.zenvevia.and.restore.all.apps.photo.backup.models.SectionsModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class FilesPicker {

    /**
     * This class is to store all the static values associated with the FilePicking Methods
     */
    public static ArrayList<File> foundFilesImages = new ArrayList<>();
    public static ArrayList<File> foundFilesVideos = new ArrayList<>();
    public static ArrayList<File> foundFilesAudios = new ArrayList<>();
    public static ArrayList<File> foundFilesDocuments = new ArrayList<>();
    public static ArrayList<File> foundFiles = new ArrayList<>();
    public static ArrayList<String> hashMapKeys = new ArrayList<>();
    public static HashMap<String, ArrayList<File>> organizedByFolder = new HashMap<>();
    public static ArrayList<SectionsModel> organizedByDate = new ArrayList<>();
    public static ArrayList<File> selectedFiles = new ArrayList<>();

    public static ArrayList<File> deletedFiles = new ArrayList<>();
}
