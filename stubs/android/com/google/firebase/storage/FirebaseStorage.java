// Stand-in for Firebase Storage's FirebaseStorage (not served here): a small working replacement that keeps the files on this machine, under the folder its file: address names.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private final File root;
    private long maxUploadRetryTimeMillis;
    private long maxOperationRetryTimeMillis;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    /**
     * url is a file: address of the folder that holds the stored files.
     */
    public static FirebaseStorage getInstance(String url) {
        Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            throw new IllegalArgumentException("Storage address must be a file: URL: " + url);
        }
        return new FirebaseStorage(new File(uri.getPath()));
    }

    public void setMaxUploadRetryTimeMillis(long millis) {
        maxUploadRetryTimeMillis = millis;
    }

    public void setMaxOperationRetryTimeMillis(long millis) {
        maxOperationRetryTimeMillis = millis;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
