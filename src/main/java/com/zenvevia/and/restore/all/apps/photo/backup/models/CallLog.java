/*
 * Holds five call-log values as final strings set once by the constructor, one object per row read
 * by BackupDataHandler.getCallDetails.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.models;

/**
 * One call-log entry as the backup writes it.
 */
public class CallLog {
    /**
     * callType is INCOMING, OUTGOING, MISSED or a raw type number as text; callDayTime is epoch
     * milliseconds as text.
     */
    private final String name, number, callType, callDuration, callDayTime;

    public CallLog(String name, String number, String callType, String callDuration, String callDayTime) {
        this.name = name;
        this.number = number;
        this.callType = callType;
        this.callDuration = callDuration;
        this.callDayTime = callDayTime;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getCallType() {
        return callType;
    }

    public String getCallDuration() {
        return callDuration;
    }

    public String getCallDayTime() {
        return callDayTime;
    }
}
