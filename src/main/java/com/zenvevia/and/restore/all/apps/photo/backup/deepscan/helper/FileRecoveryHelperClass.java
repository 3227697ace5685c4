/*
 * Watches a directory tree and keeps an open FileInputStream for each matching file that is
 * opened, accessed, created or closed without writing, so that when such a file is deleted the
 * held stream can still be read and copied into Constants.RECOVERY_DIR. An ACTION_OBSERVE start
 * resets the session and registers the recursive observer on a worker thread. An ACTION_RECOVER
 * start renames each recorded backup back to its original path when its MD5 still matches. The
 * static maps and lists are shared between the observer callbacks and the service.
 * inputStreamHashMap, pathsSaved and instream_count track the held streams, mRecoveredFiles stops
 * repeat copies, and recoverInfoHashMap links each original path to its backup. Backups are
 * recorded only after an observe call, and each new observe call clears the records that recover
 * reads.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.deepscan.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.FileObserver;
import android.os.IBinder;
import android.util.Log;

import com.zenvevia.and.restore.all.apps.photo.backup.deepscan.activities.FilesDeepScanNewActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.helper.Constants;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MD5Utils;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyAppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

public class FileRecoveryHelperClass extends Service {
    /**
     * Keyed by the watched root; observe stops and clears every entry before adding one, so at
     * most one root is watched at a time.
     */
    private static HashMap<File, RecursiveFileObserver> myFileObserverHashMap = new HashMap<>();
    /**
     * Original path to backup info; copyFile fills it after a successful copy, recover reads it
     * and observe clears it.
     */
    private static ConcurrentHashMap<String, RecoverInfo> recoverInfoHashMap = new ConcurrentHashMap<>();
    private static final String TAG = FileRecoveryHelperClass.class.getSimpleName();
    public static final String ACTION_OBSERVE = "com.data.recovery.OBSERVE";
    public static final String ACTION_RECOVER = "com.data.recovery.RECOVER";
    public static final String EXTRA_PATH = "com.data.recovery.EXTRA_PATH";
    private static final int BUFFER_SIZE = 1024;
    /**
     * Paths already copied; copyFile sets an entry before copying, so a second DELETE for the same
     * path copies nothing until observe clears this map.
     */
    private static ConcurrentHashMap<String, Boolean> mRecoveredFiles = new ConcurrentHashMap<>();
    /**
     * Number of held streams, compared against 900 before opening another; the removal paths reset
     * it to pathsSaved.size() rather than decrementing.
     */
    public static int instream_count;
    public static int CHANGES_ONLY = FileObserver.CLOSE_WRITE
            | FileObserver.MOVED_FROM | FileObserver.MOVE_SELF;
    /**
     * Root from the last ACTION_OBSERVE intent, read later on the worker thread started for it.
     */
    String mainPath;
    /**
     * Streams opened on observed files and keyed by their absolute path; an entry lives until its
     * file is copied or evicted, or until the next intent closes them all.
     */
    public static ConcurrentHashMap<String, InputStream> inputStreamHashMap = new ConcurrentHashMap<>();
    /**
     * Paths in the order their streams were stored; index 0 is the oldest and is the one
     * freeHashMapSpace closes first.
     */
    public static List<String> pathsSaved = Collections.synchronizedList(new ArrayList<String>());


    /**
     * Application context, set in onCreate and used for the backup notification and the restart
     * intent.
     */
    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The recovery directory must exist before copyFile opens output files in it; mkdirs just
        // returns false when it already exists.
        checkDirs();
        context = getApplicationContext();
    }


    private void checkDirs() {
        new File(Constants.RECOVERY_DIR).mkdirs();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * START_STICKY lets the system restart the service with a null intent, which takes the else
     * branch. Every start with an intent closes the held streams, empties both stream collections
     * and resets their count.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DeepScanService.isRunning = true;
        if (intent != null) {
            for (InputStream stream : inputStreamHashMap.values()) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            inputStreamHashMap.clear();
            pathsSaved.clear();
            instream_count = 0;
            String action = intent.getAction();
            if (ACTION_OBSERVE.equals(action)) {
                mainPath = intent.getStringExtra(EXTRA_PATH);
                Log.e(TAG, "observing " + mainPath);
                // Registering observers walks the whole tree with listFiles, so it runs off the
                // main thread that calls onStartCommand.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (mainPath != null) {
                            observe(mainPath);
                        }
                    }

                }).start();

            } else if (ACTION_RECOVER.equals(action)) {
                // Runs on the calling thread, unlike observe.
                recover();
            }
        } else {
            Log.e("Error", "Could Not Start Service");
        }

        return START_STICKY;
    }

    /**
     * recover
     * Moves each backed-up file back to its original path when its MD5 matches
     */
    private void recover() {
        String path;
        for (String file : recoverInfoHashMap.keySet()) {
            Log.d(TAG, "recovering " + file);
            RecoverInfo info = recoverInfoHashMap.get(file);
            File recoveryFile = new File(info.recoveryPath);
            // Backups removed since they were made are skipped and their entries left in place.
            if (!recoveryFile.exists()) {
                continue;
            }

            String md5 = null;

            try {
                md5 = MD5Utils.getMd5ByFile(recoveryFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            /**
             * compare the md5, to make sure they are same file
             */
            if (md5 != null && md5.equals(info.originMd5)) {
                // Example: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM", which is created so the
                // rename has a parent directory.
                path = file.substring(0, file.lastIndexOf("/"));
                new File(path).mkdirs();

                recoveryFile.renameTo(new File(file));
                Log.d(TAG, info.recoveryPath + " renameTo " + file);
            }
        }
    }

    /**
     * Resets the session in order: old observers are stopped before the map is cleared, so none
     * keep firing, and only then is the new root registered and started.
     */
    private void observe(String path) {
        File file = new File(path);

        mRecoveredFiles.clear();
        recoverInfoHashMap.clear();
        for (RecursiveFileObserver observer : myFileObserverHashMap.values()) {
            observer.stopWatching();
        }
        myFileObserverHashMap.clear();
        RecursiveFileObserver recursiveObserver = new RecursiveFileObserver(path);
        recursiveObserver.startWatching();
        myFileObserverHashMap.put(file, recursiveObserver);
    }

    /**
     * A plain FileObserver sees only one directory, so this class registers one SingleFileObserver
     * per directory and has each forward its events here with a full path. Its own superclass
     * registration is never started, because startWatching is overridden without calling super.
     */
    class RecursiveFileObserver extends FileObserver {
        List<SingleFileObserver> mObservers;
        String mPath;
        int mMask;

        private final String TAG = RecursiveFileObserver.class.getSimpleName();


        public RecursiveFileObserver(String path, int mask) {
            super(path, mask);
            mPath = path;
            mMask = mask;
        }

        public RecursiveFileObserver(String path) {
            // ALL_EVENTS lets every event type reach onEvent, where the switch picks the ones it
            // acts on.
            this(path, ALL_EVENTS);
        }



        @Override
        public void startWatching() {
            // Calling it again while already watching does nothing.
            if (mObservers != null) return;
            mObservers = new ArrayList<SingleFileObserver>();
            // Iterative depth-first walk with an explicit stack, adding one observer per
            // directory, the root included; directories created after this walk get no observer.
            Stack<String> stack = new Stack<String>();
            stack.push(mPath);

            while (!stack.empty()) {
                String parent = stack.pop();
                mObservers.add(new SingleFileObserver(parent, mMask));
                File path = new File(parent);
                File[] files = path.listFiles();
                // listFiles returns null for paths that are not readable directories.
                if (null == files) continue;
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                        stack.push(files[i].getPath());
                    }
                }
            }
            // The observers start only once the walk is complete.
            for (int i = 0; i < mObservers.size(); i++)
                mObservers.get(i).startWatching();
        }

        @Override
        public void stopWatching() {
            if (mObservers == null) return;

            for (int i = 0; i < mObservers.size(); ++i)
                mObservers.get(i).stopWatching();

            mObservers.clear();
            // Setting it to null lets a later startWatching build a fresh list.
            mObservers = null;
        }

        @Override
        public void onEvent(int event, String path) {

            Log.v(TAG, this.path + " | " + path + " : " + event);
            // The path is the absolute path built by SingleFileObserver, and the extension check
            // gates both storing and copying.
            boolean isExtensionMatches = new MyAppUtils().isExtensionMatches(path);
            switch (event) {
                // OPEN, ACCESS, CREATE and CLOSE_NOWRITE all store a stream for a matching file
                // that has none yet, so a later DELETE has something to copy from.
                case FileObserver.ACCESS:
                    if (isExtensionMatches) {
                        if (!hasKey(path)) {
                            saveFileInputStreamForPath(path);
                            Log.e(TAG, "ACCESS: " + path);
                        }
                    }
                    break;
                case FileObserver.ATTRIB:
                    Log.e(TAG, "ATTRIB");
                    break;
                case FileObserver.CLOSE_WRITE:
                    Log.e(TAG, "CLOSE_WRITE");
                    break;
                case FileObserver.CLOSE_NOWRITE:
                    if (isExtensionMatches) {
                        if (!hasKey(path)) {
                            saveFileInputStreamForPath(path);
                            Log.e(TAG, "CLOSE_NOWRITE: " + path);
                        }
                    }
                    break;
                case FileObserver.CREATE:
                    if (isExtensionMatches) {
                        if (!hasKey(path)) {
                            saveFileInputStreamForPath(path);
                            Log.e(TAG, "CREATED: " + path);
                        }
                    }
                    Log.e(TAG, "CREATE");
                    break;
                // A copy is made only when a stream was stored earlier; otherwise the file's data
                // can no longer be reached and it is only logged.
                case FileObserver.DELETE:
                    if (isExtensionMatches) {
                        if (hasKey(path)) {
                            // The regex "./" splits at any character followed by a slash, and the
                            // last piece is the name. Example: "/sdcard/DCIM/a.jpg" splits at "d/"
                            // and "M/", giving "a.jpg".
                            String fileName[] = path.split("./");
                            fileName[0] = fileName[fileName.length - 1];
                            Log.e(TAG, "DELETED: " + path);
                            Log.e(TAG, "onEvent: FileName: " + fileName[0]);
                            makeCopyForPath(path, fileName[0]);
                        } else {
                            Log.e(TAG, "Deleted No Path For: " + path);
                        }
                    }
                    Log.e(TAG, "DELETE: " + path);
                    break;
                case FileObserver.DELETE_SELF:
                    Log.e(TAG, "DELETE_SELF");
                    break;
                case FileObserver.MOVED_FROM:
                    Log.e(TAG, "MOVED_FROM");
                    break;
                case FileObserver.MOVED_TO:
                    Log.e(TAG, "MOVED_TO");
                    break;
                case FileObserver.OPEN:
                    if (isExtensionMatches) {
                        if (!hasKey(path)) {
                            saveFileInputStreamForPath(path);
                            Log.e(TAG, "OPENED: " + path);
                        }
                    }
                    Log.e(TAG, "OPEN");
                    break;
                case FileObserver.MOVE_SELF:
                    Log.e(TAG, "MOVE_SELF");
                    break;
                default:
                    //Just ignore
                    break;
            }
        }

        private int length = 0;
        FileInputStream fileInputStream;
        String originMd5, newPath, path;

        private void makeCopyForPath(String path, String fileName) {
            // The backup name is the original path, "::" and the file name, passed through
            // replaceWithHiddenExtensions and placed in RECOVERY_DIR.
            newPath = path + "::" + fileName;
            Log.e(TAG, "Delete File: " + fileName);
            newPath = Constants.RECOVERY_DIR + "/" + new MyAppUtils().replaceWithHiddenExtensions(newPath);
            Log.e(TAG, "makeCopyForPath: NewPath: " + newPath);
            Log.e(TAG, "makeCopyForPath: NewPath: " + newPath);
            Log.e(TAG, "Recovery Path:" + Constants.RECOVERY_DIR);
            Log.e(TAG, "File Path:" + path);
            FileInputStream stream = searchHashMap(path);
            copyFile(stream, path, newPath, length, originMd5);
            Log.e(TAG, "DELETE");
            // This also clears the entry when copyFile returned early without removing it.
            removeFromHashMap(path);
        }

        private void saveFileInputStreamForPath(String path) {
            FileInputStream fileInputStream;
            try {
                // At the cap, one call evicts the oldest stream instead of opening one, so the
                // path that triggered it gets no stream this time. Example: a count of 900 drops
                // to 899, and the next event for that path opens a stream.
                if (instream_count < 900) {
                    fileInputStream = new FileInputStream(path);
                    inputStreamHashMap.put(path, fileInputStream);
                    pathsSaved.add(path);
                    instream_count++;
                } else {
                    freeHashMapSpace();
                }
            } catch (FileNotFoundException e) {
                // If the file is already gone or unreadable, nothing is stored and the count is
                // unchanged.
                e.printStackTrace();
            }
        }

        private class SingleFileObserver extends FileObserver {
            private String mPath;

            public SingleFileObserver(String path, int mask) {
                super(path, mask);
                mPath = path;
            }

            @Override
            public void onEvent(int event, String path) {
                // FileObserver reports names relative to the watched directory; joining them gives
                // the absolute path, e.g. "/sdcard/DCIM" and "a.jpg" give "/sdcard/DCIM/a.jpg".
                String newPath = mPath + "/" + path;
                Log.e(TAG, "onEvent: FileName: " + path);
                RecursiveFileObserver.this.onEvent(event, newPath);
            }
        }


    }

    /**
     * Closes and removes only the oldest stored stream, and only when a stream is still present
     * for that path.
     */
    private void freeHashMapSpace() {
        try {
            if (inputStreamHashMap.get(pathsSaved.get(0)) != null) {
                inputStreamHashMap.get(pathsSaved.get(0)).close();
                inputStreamHashMap.remove(pathsSaved.get(0));
                pathsSaved.remove(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Setting the count from the list keeps it in step even when nothing was removed.
        instream_count = pathsSaved.size();
    }

    /**
     * Returns the stream stored for path, or null if the path is absent.
     */
    private FileInputStream searchHashMap(String path) {
        return (FileInputStream) inputStreamHashMap.get(path);
    }

    /**
     * copyFile, backs up a deleted file
     * Copies the still open stream of the deleted file to newPath
     */
    private void copyFile(FileInputStream fileInputStream, String path, String newPath, int length, String originMd5) {
        FileOutputStream fos = null;

        /**
         * avoid more than one same copyFile operation
         */
        Boolean isDone = mRecoveredFiles.get(path);
        if (isDone != null && isDone) {
            Log.v(TAG, "done");
            return;
        }
        Log.e(TAG, "copyFile " + path + " to " + newPath);
        // The path is marked before copying, so a failed copy is not retried for it in this
        // session.
        mRecoveredFiles.put(path, true);
        try {
            fos = new FileOutputStream(newPath);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // The held stream has not been read before, so the copy runs from byte 0 in 1024-byte
            // chunks until read returns -1.
            while ((len = fileInputStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] buffer = new byte[length % BUFFER_SIZE];
                int len;
                if ((len = fileInputStream.read(buffer)) != -1 && fos != null)
                    fos.write(buffer, 0, len);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // A failed copy records no RecoverInfo and posts no notification, but the finally
            // block still closes both streams.
            return;
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The checksum and the backup's path let recover() move the backup to the original path.
        RecoverInfo info = new RecoverInfo();
        info.recoveryPath = newPath;
        try {
            // The checksum is taken from the backup as written; recover recomputes it and renames
            // only if the backup is unchanged.
            info.originMd5 = MD5Utils.getMd5ByFile(new File(newPath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        recoverInfoHashMap.put(path, info);
        Log.e(TAG, "copied File" + path + " to " + newPath);
        new MyAppUtils().createNotification("A newly deleted file was successfully backed up!", context, FilesDeepScanNewActivity.class);
        Log.e("InputHashSizeBefore", String.valueOf(inputStreamHashMap.size()));
        // Drops the closed stream's entry so the path can get a new stream from later events.
        removeFromHashMap(path);
        Log.e("InputHashSizeAfter", String.valueOf(inputStreamHashMap.size()));
    }

    /**
     * True only when a non-null stream is stored under key.
     */
    private Boolean hasKey(String key) {
        return inputStreamHashMap.get(key) != null;
    }

    /**
     * Removes the path from both collections and resyncs the count; it does not close the stream.
     */
    public static void removeFromHashMap(String path) {
        inputStreamHashMap.remove(path);
        pathsSaved.remove(path);
        instream_count = pathsSaved.size();
    }


    /**
     * RecoverInfo contains the file info for restore
     */
    class RecoverInfo {
        String originMd5;
        String recoveryPath;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("Service", "onUnbind");
        // Unbinding also marks DeepScanService as no longer running.
        DeepScanService.isRunning = false;
        return super.onUnbind(intent);
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        try {
            // On API 26 and later, starting a service from the background requires
            // startForegroundService. The service started is DeepScanService, not this class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(context, DeepScanService.class));
            } else {
                startService(new Intent(context, DeepScanService.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("Service", "onTaskRemoved");
        DeepScanService.isRunning = false;
        // Calling onDestroy directly runs DeepScanService.serviceStopped right away, before the
        // task removal finishes.
        onDestroy();
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        DeepScanService.serviceStopped();
        DeepScanService.isRunning = false;
        Log.e("Service", "destroyed");
        super.onDestroy();
    }
}
