/*
 * Event carrying a Boolean that tells listeners whether a progress dialog was dismissed.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.events;

public class GetProgressDialogDismissEvent {

    public Boolean dismissed;

    public GetProgressDialogDismissEvent(Boolean dismissed) {
        this.dismissed = dismissed;
    }
}
