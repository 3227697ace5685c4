/*
 * Event pairing a folder-created flag with the folder's id. Both fields stay mutable through the
 * setters after construction, so a listener can read or change them.
 */
package com.zenvevia.and.restore.all.apps.photo.backup.events;

public class newFolderCreatedEvent {
    boolean folderCreated;
    String  folderId;

    public newFolderCreatedEvent(boolean folderCreated, String folderId) {
        this.folderCreated = folderCreated;
        this.folderId = folderId;
    }

    public boolean isFolderCreated() {
        return folderCreated;
    }

    public void setFolderCreated(boolean folderCreated) {
        this.folderCreated = folderCreated;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
