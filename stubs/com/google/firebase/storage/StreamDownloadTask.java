// Stand-in for Firebase Storage's StreamDownloadTask: the outcome of getStream, read by
// firebase-ui-storage's FirebaseImageLoader.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {
    StreamDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
        private final InputStream stream;

        TaskSnapshot(InputStream stream) {
            this.stream = stream;
        }

        public InputStream getStream() {
            return stream;
        }
    }
}
