package com.google.android.gms.drive;

import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the GoogleApiClient-based Drive API, over the same Drive folder (see Drive).
 */
public class DriveApi {

    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        final DriveContents contents = new DriveContents(null);
        return new PendingResult<>(new DriveContentsResult() {
            @Override
            public DriveContents getDriveContents() {
                return contents;
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        });
    }

    public CreateFileActivityBuilder newCreateFileActivityBuilder() {
        return new CreateFileActivityBuilder();
    }

    public interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    public static class CreateFileActivityBuilder {
        private MetadataChangeSet metadata;
        private DriveContents contents;

        public CreateFileActivityBuilder setInitialMetadata(MetadataChangeSet metadata) {
            this.metadata = metadata;
            return this;
        }

        public CreateFileActivityBuilder setInitialDriveContents(DriveContents contents) {
            this.contents = contents;
            return this;
        }

        public IntentSender build(GoogleApiClient client) {
            try {
                // Building already stores the file in the Drive folder, unlike the public API,
                // where the item is made only once the user confirms the screen.
                return DriveClient.createFileScreen(client.getContext(), metadata, contents);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
