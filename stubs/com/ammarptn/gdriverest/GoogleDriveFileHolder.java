package com.ammarptn.gdriverest;

/**
 * Stand-in for gdriverest's file holder (the library is not served by Maven Central): a Drive
 * item's id (its path below the Drive folder), name and MIME type.
 */
public class GoogleDriveFileHolder {
    private String id;
    private String name;
    private String mimeType;

    GoogleDriveFileHolder(String id, String name, String mimeType) {
        this.id = id;
        this.name = name;
        this.mimeType = mimeType;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMimeType() {
        return mimeType;
    }
}
