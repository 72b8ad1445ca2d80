// Stand-in for Firebase Storage's UploadTask (not served here): the outcome of a local copy, handed to its listeners on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class UploadTask {
    private final Task<TaskSnapshot> task;
    private final TaskSnapshot snapshot;

    UploadTask(StorageException error, TaskSnapshot snapshot) {
        this.snapshot = snapshot;
        TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();
        if (error != null) {
            source.setException(error);
        } else {
            source.setResult(snapshot);
        }
        task = source.getTask();
    }

    /**
     * Firebase reports progress repeatedly during an upload. Here the listener hears once, with
     * the finished snapshot, and not at all when the copy failed.
     */
    public UploadTask addOnProgressListener(final OnProgressListener<? super TaskSnapshot> listener) {
        if (snapshot != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(snapshot);
                }
            });
        }
        return this;
    }

    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        task.addOnFailureListener(listener);
        return this;
    }

    /**
     * The copy is done when the task is made, so there is nothing left to run or cancel.
     */
    public boolean isInProgress() {
        return !task.isComplete();
    }

    /**
     * Always false, since nothing is left running; Firebase's cancel stops an upload still in
     * progress.
     */
    public boolean cancel() {
        return false;
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final StorageMetadata metadata;

        TaskSnapshot(long bytesTransferred, StorageMetadata metadata) {
            this.bytesTransferred = bytesTransferred;
            this.metadata = metadata;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return bytesTransferred;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
