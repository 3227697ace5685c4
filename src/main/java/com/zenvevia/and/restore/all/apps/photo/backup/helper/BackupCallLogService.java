/*
 * Runs on the IntentService worker thread and turns each call log record into XML. It makes a
 * CallLogs folder under the public Downloads directory and deletes a stale file in the app folder.
 * It then names a new XML file after the current time and publishes that path through a static
 * field of BackupActivity. Next it serializes the records that BackupDataHandler returns and posts
 * CallLogBackupCreated(true) once the document is complete. Errors are logged, and the stream is
 * closed in every case.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.helper;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;

import com.zenvevia.and.restore.all.apps.photo.backup.activities.BackupActivity;
import com.zenvevia.and.restore.all.apps.photo.backup.events.CallLogBackupCreated;
import com.zenvevia.and.restore.all.apps.photo.backup.models.CallLog;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.BackupDataHandler;
import com.zenvevia.and.restore.all.apps.photo.backup.utils.MyCustomUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.xmlpull.v1.XmlSerializer;

// Writes the device call log to an XML backup file in the background
public class BackupCallLogService extends IntentService {

    private Handler mHandler = new Handler();
    /**
     * The serializer and stream are fields so that the finally block can still reach the stream
     * after an exception thrown anywhere in the try.
     */
    private XmlSerializer serializer;
    private FileOutputStream fileOutputStream;

    public BackupCallLogService() {
        super("BackupCallLogService");
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        Log.e("Service", "Started");

        createCallLogBackup();


    }

    /**
     * Builds a file name from local time without zero padding, so 9:05:07 gives the time part
     * 9.5.7. MONTH is zero-based, which is why 1 is added.
     */
    private String getFname() {
        Calendar cd = Calendar.getInstance();
        int year = cd.get(Calendar.YEAR);
        int month = cd.get(Calendar.MONTH) + 1;
        int day = cd.get(Calendar.DATE);
        int hour = cd.get(Calendar.HOUR_OF_DAY);
        int minutes = cd.get(Calendar.MINUTE);
        int seconds = cd.get(Calendar.SECOND);
        return year + "." + month + "." + day + "_" + hour + "." + minutes + "." + seconds;
    }

    private void createCallLogBackup() {

        Log.e("createCallLogBackup", "Called");


        try {
            // The backup tree lives in the shared public Downloads directory, not in app-private
            // storage.
            String storeVal = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/Backup and Restore All";
            String callsFolder = new File(storeVal) + "/CallLogs";

            File callsDir = new File(callsFolder);
            // mkdirs also makes the backup folder above CallLogs when it does not exist yet.
            if (!callsDir.exists()) {
                callsDir.mkdirs();
            }

            //it clear old file
            String callsPref = Constants.FILE_CALL_LOG.replace("$d$", new Date().getTime() + "");
            // The $d$ placeholder in the file-name template is replaced with the current epoch
            // milliseconds, and the name is resolved inside the app folder by MyCustomUtils.
            String filePathRef = MyCustomUtils.getDataFilePathWithFolder(getApplicationContext(), Constants.APP_FOLDER_NAME, callsPref);

            File oldFile = new File(filePathRef);
            if (oldFile.exists()) {
                oldFile.delete();
            }


            // The path is set before any writing starts, so it names the file even if a later step
            // fails.
            BackupActivity.pathToBackupFile = callsDir.getAbsolutePath() + "/" + getFname() + ".xml";

            fileOutputStream = new FileOutputStream(BackupActivity.pathToBackupFile);
            serializer = Xml.newSerializer();


            // setOutput must come before startDocument. The null encoding keeps the one given to
            // setOutput, and true marks the document standalone.
            serializer.setOutput(fileOutputStream, Constants.XML_SERIALIZER_OUTPUT);
            serializer.startDocument(null, true);
            serializer.setFeature(Constants.XML_SERIALIZER_FEATURE, true);


            Log.e("createCallLogBackup", "Running");

            // A single root element wraps every record, so an empty call log still yields a valid
            // document with an empty root.
            serializer.startTag(null, Constants.XML_SERIALIZER_ROOT);
            ArrayList<CallLog> callLogDetails = BackupDataHandler.getCallDetails(this);
            for (CallLog callLogObj : callLogDetails) {
                Log.e("createCallLogBackup", "Loop");

                // Each record becomes one element with five child elements in a fixed order: name,
                // number, type, duration, day and time.
                serializer.startTag(null, Constants.CALL_LOG);

                serializer.startTag(null, Constants.NAME);
                serializer.text(callLogObj.getName());
                serializer.endTag(null, Constants.NAME);

                serializer.startTag(null, Constants.NUMBER);
                serializer.text(callLogObj.getNumber());
                serializer.endTag(null, Constants.NUMBER);

                serializer.startTag(null, Constants.CALL_TYPE);
                serializer.text(callLogObj.getCallType());
                serializer.endTag(null, Constants.CALL_TYPE);

                serializer.startTag(null, Constants.CALL_DURATION);
                serializer.text(callLogObj.getCallDuration());
                serializer.endTag(null, Constants.CALL_DURATION);

                serializer.startTag(null, Constants.CALL_DAY_TIME);
                serializer.text(callLogObj.getCallDayTime());
                serializer.endTag(null, Constants.CALL_DAY_TIME);

                serializer.endTag(null, Constants.CALL_LOG);
            }

            Log.e("createCallLogBackup", "End");

            // endDocument also closes any tags still open and flushes the output.
            serializer.endDocument();
            serializer.flush();

            Log.e("createCallLogBackup", "Thrown");
            // The event is posted only after the whole document is written. On failure nothing is
            // posted; the error is only logged.
            EventBus.getDefault().post(new CallLogBackupCreated(true));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("callLogBackupError", e.getLocalizedMessage());
        } finally {
            try {
                // The null check covers a failure that happens before any stream was opened.
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }


}
