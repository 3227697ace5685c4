/*
 * Builder collects the offered MIME types, copying the given list, and a title, which build()
 * passes unchanged into the options object.
 */
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the open-file screen's options: the MIME types it offers and its title.
 */
public class OpenFileActivityOptions {
    public static final String EXTRA_RESPONSE_DRIVE_ID = "response_drive_id";

    final ArrayList<String> mimeTypes;
    final String title;

    OpenFileActivityOptions(ArrayList<String> mimeTypes, String title) {
        this.mimeTypes = mimeTypes;
        this.title = title;
    }

    public static class Builder {
        private ArrayList<String> mimeTypes = new ArrayList<>();
        private String title;

        public Builder setMimeType(List<String> mimeTypes) {
            this.mimeTypes = new ArrayList<>(mimeTypes);
            return this;
        }

        public Builder setActivityTitle(String title) {
            this.title = title;
            return this;
        }

        public OpenFileActivityOptions build() {
            return new OpenFileActivityOptions(mimeTypes, title);
        }
    }
}
