package com.zenvevia.and.restore.all.apps.photo.backup.helper;

import android.os.Environment;

import java.io.File;

/**
 * Preference keys, backup file names and tags, and shared paths.
 */
public class Constants {

    public static final String FIRST_RUN = "FIRST_RUN";
    public static final String APP_FOLDER_NAME = "BackupAndRestoreAll";
    /** "$d$" is replaced with the backup time in milliseconds. */
    public static final String FILE_CALL_LOG = "call_logs_$d$.xml";

    public static final String XML_SERIALIZER_OUTPUT = "UTF-8";
    public static final String XML_SERIALIZER_FEATURE = "http://xmlpull.org/v1/doc/features.html#indent-output";
    public static final String XML_SERIALIZER_ROOT = "callLogs";
    public static final String CALL_LOG = "callLog";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String CALL_TYPE = "callType";
    public static final String CALL_DURATION = "callDuration";
    public static final String CALL_DAY_TIME = "callDayTime";

    /**
     * FilesListAdapter options for a local backup file (see RestoreSelectionActivity): restore it in
     * RestoreActivity, which finds it by name in the category's folder...
     */
    public static final int RESTORE_CONTACTS = 101;
    public static final int RESTORE_CALENDAR = 102;
    public static final int RESTORE_SMS = 105;
    public static final int RESTORE_CALL_LOGS = 106;
    /**
     * ...or show its entries in RetrieveLocalContentsActivity, which reads an XML backup (contacts,
     * messages, call logs) or the calendar's text backup, and tells the category by the file's folder.
     */
    public static final int VIEW_XML_BACKUP = 103;
    public static final int VIEW_CALENDAR_BACKUP = 104;

    /** Where deleted files are kept. */
    public static final String RECOVERY_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recovery";

    /** The file that DriveBackupActivity uploads. */
    public static File FILE_TO_UPLOAD;
}
