package com.ammarptn.gdriverest;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for gdriverest's Drive REST helper (the library is not served by Maven Central, and
 * Drive is a server that can't be had here). It works on the same Drive folder as the Play
 * services Drive stand-in (see com.google.android.gms.drive.Drive): a folder id is its path below
 * that folder, null meaning the root.
 */
public class DriveServiceHelper {
    public static final String TYPE_FOLDER = "application/vnd.google-apps.folder";

    private final File root;

    public DriveServiceHelper(File driveService) {
        this.root = driveService;
    }

    /** The Drive folder plays the part of the REST service. */
    public static File getGoogleDriveService(Context context, GoogleSignInAccount account, String appName) {
        return Drive.folder(context);
    }

    public Task<GoogleDriveFileHolder> createFolder(String folderName, String folderId) {
        return Tasks.call(Runnable::run, () -> {
            File folder = new File(parent(folderId), folderName);
            if (!folder.isDirectory() && !folder.mkdir()) {
                throw new IllegalStateException("Could not create folder " + folderName);
            }
            return holder(folder, TYPE_FOLDER);
        });
    }

    public Task<GoogleDriveFileHolder> uploadFile(File localFile, String mimeType, String folderId) {
        return Tasks.call(Runnable::run, () -> {
            File stored = new File(parent(folderId), localFile.getName());
            Files.copy(localFile.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return holder(stored, mimeType);
        });
    }

    /** The items of a folder (null: the root) by name; a file's type is guessed from its name. */
    public Task<List<GoogleDriveFileHolder>> queryFiles(String folderId) {
        return Tasks.call(Runnable::run, () -> {
            File[] files = parent(folderId).listFiles();
            Arrays.sort(files);
            List<GoogleDriveFileHolder> items = new ArrayList<>();
            for (File file : files) {
                items.add(holder(file, file.isDirectory() ? TYPE_FOLDER : URLConnection.guessContentTypeFromName(file.getName())));
            }
            return items;
        });
    }

    private File parent(String folderId) throws FileNotFoundException {
        File parent = folderId == null ? root : new File(root, folderId);
        if (!parent.isDirectory()) {
            throw new FileNotFoundException("File not found: " + folderId);
        }
        return parent;
    }

    private GoogleDriveFileHolder holder(File file, String mimeType) {
        String id = root.toURI().relativize(file.toURI()).getPath();
        if (id.endsWith("/")) {
            id = id.substring(0, id.length() - 1);
        }
        return new GoogleDriveFileHolder(id, file.getName(), mimeType);
    }
}
