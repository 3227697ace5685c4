/*
 * Scans every given storage root depth-first on a background thread, sorting each folder's entries
 * with FilesCompare before visiting them. Each accepted file is put into one of four buckets
 * (image, video, audio, document) by MyCustomUtils, appended to the matching FilesPicker list and
 * counted in pickedFilesModels. publishProgress then pushes the four counts to
 * FileDeepScanActivity's static views on the UI thread. Five seconds after the scan ends,
 * onPostExecute calls FileDeepScanActivity.onScanningFinish. The static count, folderImage and
 * FilesPicker lists are shared with other classes, and the constructor resets the per-type lists
 * and count, so construct a new task for each scan.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.FileDeepScanActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

public class DeepScanAsyncTask extends AsyncTask<Void, HashMap<String, ArrayList<String>>, Void> {
    public static int count;
    /**
     * Keyed by file name, or by the name plus ".mp4" inside the recovery folder; the value is a
     * one-element list holding the absolute path. Files with the same name in different folders
     * overwrite each other's entry.
     */
    public static HashMap<String, ArrayList<String>> folderImage = new HashMap<>();
    public static Handler timerHandler;
    public static Runnable timerRunnable;
    ArrayList<String> phoneStorageVolumes;
    long total_size = 0;
    Activity uiActivity;
    Context mainContext;

    /**
     * Positions are fixed: 0 image, 1 video, 2 audio, 3 document. The switch in searchFolderFiles
     * and onProgressUpdate both index by these positions, so the order of the adds below must not
     * change.
     */
    private ArrayList<PickedFilesModel> pickedFilesModels= new ArrayList<>();
    public DeepScanAsyncTask(ArrayList<String> phoneStorageVolumes, Activity uiActivity, Context mainContext) {
        this.phoneStorageVolumes = phoneStorageVolumes;
        this.uiActivity = uiActivity;
        this.mainContext = mainContext;

        pickedFilesModels.add(new PickedFilesModel("image", 0));
        pickedFilesModels.add(new PickedFilesModel("video", 0));
        pickedFilesModels.add(new PickedFilesModel("audio", 0));
        pickedFilesModels.add(new PickedFilesModel("document", 0));

        count = 0;
        FilesPicker.foundFilesImages = new ArrayList<>();
        FilesPicker.foundFilesVideos = new ArrayList<>();
        FilesPicker.foundFilesAudios = new ArrayList<>();
        FilesPicker.foundFilesDocuments = new ArrayList<>();
    }

    /**
     * The argument is ignored because publishProgress is called with no values; the counts come
     * from pickedFilesModels. Any exception from the activity's static views is printed and
     * swallowed.
     */
    public void onProgressUpdate(HashMap<String, ArrayList<String>>... allfiles) {
        super.onProgressUpdate(allfiles);
        try {
            FileDeepScanActivity.tvImages.setText("(" +pickedFilesModels.get(0).getCount() + ")");
            FileDeepScanActivity.tvVideos.setText("(" +pickedFilesModels.get(1).getCount() + ")");
            FileDeepScanActivity.tvAudios.setText("(" +pickedFilesModels.get(2).getCount() + ")");
            FileDeepScanActivity.tvDocs.setText("(" +pickedFilesModels.get(3).getCount() + ")");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each root starts out not hidden, but a .nomedia file inside it still marks it hidden in
     * searchFiles.
     */
    public Void doInBackground(Void... params) {
        for (int i = 0; i < this.phoneStorageVolumes.size(); i++) {
            searchFiles(this.phoneStorageVolumes.get(i), false);
        }


        return null;
    }

    public void onPostExecute(Void result) {
        // The Handler is created here on the UI thread, so onScanningFinish also runs on the UI
        // thread after the 5000 ms delay.
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            public void run() {
                FileDeepScanActivity.onScanningFinish();
            }
        };
        timerHandler.postDelayed(DeepScanAsyncTask.timerRunnable, 5000);
    }

    /**
     * Returns false only when the other three corner pixels all equal the top-left one. For
     * example, a 1x1 bitmap always returns false.
     */
    public boolean hasDifferentCorners(Bitmap bitmap) {
        int color = bitmap.getPixel(0, 0);
        return !(color == bitmap.getPixel(0, bitmap.getHeight() - 1) && color == bitmap.getPixel(bitmap.getWidth() - 1, 0) && color == bitmap.getPixel(bitmap.getWidth() - 1, bitmap.getHeight() - 1));
    }

    public File[] filesSorterByDate(File[] files) {
        ArrayList<File> sortedFiles = new ArrayList<>();
        for (File file : files) {
            sortedFiles.add(file);
        }
        try {
            // If the comparator throws, the error is printed and the files keep their listing
            // order.
            Collections.sort(sortedFiles, new FilesCompare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortedFiles.toArray(new File[0]);
    }

    public void searchFiles(String path, boolean showingHidden_files) {


        // listFiles returns null for a path that is not a readable directory, so such paths are
        // skipped without error.
        File[] thisFolderFiles = new File(path).listFiles();
        if (thisFolderFiles != null) {
            // Hidden becomes true if this folder holds ".nomedia" or the caller passed true.
            // Recovery mode applies only when the path string equals RECOVERY_DIR exactly.
            searchFolderFiles(new File(path + "/.nomedia").exists() || showingHidden_files, path.equals(Constants.RECOVERY_DIR), thisFolderFiles);
        }
    }

    private void searchFolderFiles(boolean hiddenfolder, boolean isRecovery, File[] thisFolderFiles) {


        String fileType;
        for (File file : filesSorterByDate(thisFolderFiles)) {
            if (file.isFile()) {

                ArrayList<String> paths = new ArrayList<>();

                // Only files directly inside Constants.RECOVERY_DIR are matched as if named
                // "<name>.mp4"; its subfolders fail the equality check. The same name is the key
                // in folderImage.
                String extraExtension = isRecovery ? file.getName() + ".mp4" : file.getName();

                // A file counts if its (possibly extended) name matches for the current hidden
                // state, or if it is an image by MyCustomUtils.isImageFile.
                if (MyCustomUtils.extensionMatch(extraExtension, hiddenfolder, file) || MyCustomUtils.isImageFile(file)) {
                    FilesPicker.foundFiles.add(file);
                    total_size += file.length();

                    fileType = MyCustomUtils.getFileType(file);

                    // A type other than the four labels still lands in foundFiles and total_size
                    // but raises no counter.
                    switch (fileType) {
                        case "image":
                            pickedFilesModels.get(0).setName("image");
                            FilesPicker.foundFilesImages.add(file);
                            pickedFilesModels.get(0).setCount(pickedFilesModels.get(0).getCount() + 1);
                            count++;
                            break;
                        case "video":
                            pickedFilesModels.get(1).setName("video");
                            FilesPicker.foundFilesVideos.add(file);
                            pickedFilesModels.get(1).setCount(pickedFilesModels.get(1).getCount() + 1);
                            count++;
                            break;
                        case "audio":
                            pickedFilesModels.get(2).setName("audio");
                            FilesPicker.foundFilesAudios.add(file);
                            pickedFilesModels.get(2).setCount(pickedFilesModels.get(2).getCount() + 1);
                            count++;
                            break;
                        case "document":
                            pickedFilesModels.get(3).setName("document");
                            FilesPicker.foundFilesDocuments.add(file);
                            pickedFilesModels.get(3).setCount(pickedFilesModels.get(3).getCount() + 1);
                            count++;

                            break;

                    }
                }

                // The path is recorded whether or not the file matched. Once foundFiles holds any
                // file, each later file, matched or not, is put into folderImage and triggers a
                // progress update.
                paths.add(file.getAbsolutePath());

                if (FilesPicker.foundFiles.size() > 0) {
                    folderImage.put(extraExtension, paths);
                    publishProgress();

                }

            }
            // Folders are searched recursively and at once, so the whole subtree is finished
            // before the next sibling is visited.
            if (file.isDirectory()) {

                // A folder whose name starts with "." makes everything below it be searched as
                // hidden, and so does any already-hidden ancestor.
                if (Pattern.compile("(^\\.)(.*)", Pattern.CASE_INSENSITIVE).matcher(file.getName()).matches() || hiddenfolder) {

                    searchFiles(file.getAbsolutePath(), true);
                } else {
                    searchFiles(file.getAbsolutePath(), hiddenfolder);
                }
            }
        }
    }
}
