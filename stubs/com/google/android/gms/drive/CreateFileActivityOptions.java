/*
 * Carries a new item's metadata and contents from its Builder to DriveClient, which writes them to
 * a file.
 */
package com.google.android.gms.drive;

/**
 * Stand-in for the create-file screen's options: the new item's metadata and contents.
 */
public class CreateFileActivityOptions {
    final MetadataChangeSet metadata;
    final DriveContents contents;

    CreateFileActivityOptions(MetadataChangeSet metadata, DriveContents contents) {
        this.metadata = metadata;
        this.contents = contents;
    }

    public static class Builder {
        private MetadataChangeSet metadata;
        private DriveContents contents;

        public Builder setInitialMetadata(MetadataChangeSet metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setInitialDriveContents(DriveContents contents) {
            this.contents = contents;
            return this;
        }

        public CreateFileActivityOptions build() {
            return new CreateFileActivityOptions(metadata, contents);
        }
    }
}
