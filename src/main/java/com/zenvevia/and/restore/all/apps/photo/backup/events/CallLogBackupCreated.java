/*
 * Event carrying a flag that tells listeners whether a call log backup finished.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.events;

public class CallLogBackupCreated {

    public boolean backupFinished;

    public CallLogBackupCreated(boolean backupFinished) {
        this.backupFinished = backupFinished;
    }
}
