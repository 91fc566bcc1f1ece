// Stand-in for Firebase Storage (com.google.firebase:firebase-storage, not served): writes the bytes
// to the local file on the main thread, reports progress once, then succeeds.
package com.google.firebase.storage;

import com.google.firebase.database.LocalStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(StorageReference ref, byte[] bytes) {
        LocalStore.post(() -> {
            File f = ref.file();
            try {
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), bytes);
            } catch (IOException e) {
                source.setException(e);
                return;
            }
            TaskSnapshot snapshot = new TaskSnapshot(bytes.length, new StorageMetadata(f.lastModified()));
            // Progress is reported once, with the full length, whereas Firebase can report
            // progress many times while the bytes upload.
            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(snapshot);
            source.setResult(snapshot);
        });
    }

    public class TaskSnapshot {
        private final long bytes;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytes, StorageMetadata metadata) {
            this.bytes = bytes;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
