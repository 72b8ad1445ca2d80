/*
 * Wraps Firebase Storage for one bucket: uploading images into a folder and deleting files by
 * path. init must be called before getInstance, and it builds the storage root, points at the
 * "images" folder, opens a private preferences file and immediately retries deletes recorded
 * earlier. uploadImage reports progress, error, the stored path and then the download URL through
 * a callback. deleteFile starts an asynchronous delete and keeps a JSON list of paths under
 * "uri_not_remove" in preferences: failed deletes are added and successful ones removed, so the
 * next init retries whatever is still listed.
 */
package com.tormerel.mywallet.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.List;

public class FirebaseStorageHelper {
    /**
     * Replaced on every init call; getInstance returns whichever instance was built last.
     */
    private static FirebaseStorageHelper instance;
    private StorageReference storage;
    private StorageReference folderRef;
    private String storageUrl;
    private String folderName = "images";
    /**
     * Only the latest upload is tracked, so cancelUpload affects that one alone.
     */
    private UploadTask uploadTask;
    private SharedPreferences prefs;

    private FirebaseStorageHelper(Context context, String url) {
        this.storageUrl = url;
        FirebaseStorage config = FirebaseStorage.getInstance(storageUrl);
        // Both retry windows are capped at 3000 ms, so failures surface after about three seconds
        // instead of retrying for long.
        config.setMaxUploadRetryTimeMillis(3000L);
        config.setMaxOperationRetryTimeMillis(3000L);
        storage = config.getReference();

        // Needs storage to be set already, which is why it follows the reference lookup.
        setFolder(folderName);

        // Must be assigned before restorePendingDeletes, which reads these preferences.
        prefs = context.getSharedPreferences("NSFirebaseStorage", Context.MODE_PRIVATE);

        restorePendingDeletes();
    }

    public static FirebaseStorageHelper getInstance() {
        if(instance == null) {
            // Raised deliberately so use before init fails immediately with a clear message.
            throw new NullPointerException("Not init NSFirebaseStorage");
        }

        return instance;
    }

    public static void init(Context context, String url) {
        instance = new FirebaseStorageHelper(context, url);
    }

    /**
     * Changes the target for later uploads only; deleteFile resolves paths from the bucket root
     * and ignores this folder.
     */
    public void setFolder(String folder) {
        folderName = folder;
        folderRef = storage.child(folderName);
    }

    public void uploadImage(final Uri uri, final UploadCallback callback) {
        StorageMetadata metadata = new StorageMetadata.Builder()
                .setContentType("image/jpeg")
                .build();

        // The object name is the URI's last path segment, so two URIs ending in the same segment
        // target the same object in the folder.
        uploadTask = folderRef.child(uri.getLastPathSegment()).putFile(uri, metadata);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
                // Percentage of bytes sent, e.g. 512 of 2048 bytes gives 25.0.
                double progress = (100.0 * snapshot.getBytesTransferred()) / snapshot.getTotalByteCount();
                callback.onProgress(progress);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Handle unsuccessful uploads
                callback.onError(exception);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The metadata path is the full bucket path such as "images/<name>", the form
                // deleteFile expects since it resolves from the root.
                callback.onUploaded(taskSnapshot.getMetadata().getPath());

                // A second request fetches the download URL; if it fails the error is only printed
                // and onDownloadUrlReady is never called.
                folderRef.child(uri.getLastPathSegment()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        callback.onDownloadUrlReady(uri.toString());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();
                        // Handle any errors
                    }
                });
            }
        });
    }

    private void restorePendingDeletes() {
        // The value is a JSON array of storage paths whose deletion has not yet succeeded; null
        // when nothing was ever recorded.
        String listJSON = prefs.getString("uri_not_remove", null);
        if (listJSON != null) {
            List<String> uris = new com.google.gson.GsonBuilder().create().fromJson(listJSON, new com.google.gson.reflect.TypeToken<List<String>>() {
            }.getType());
            for (String uriItem : uris) {
                // Each retry goes through deleteFile, whose callbacks rewrite the list as each
                // delete fails or succeeds.
                deleteFile(uriItem);
            }
        }
    }

    /**
     * Returns true once the delete has been requested, before it finishes; false only when
     * building the reference or task throws synchronously.
     */
    public boolean deleteFile(final String filePath) {
        try {
            StorageReference mediaRef = storage.child(filePath);
            Task mTask = mediaRef.delete();
            mTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.e("chua dc xoa", "true");
                    // Read-modify-write of the stored list: start empty, load the saved JSON if
                    // present, then save the updated list.
                    List<String> uris = new ArrayList<String>();
                    SharedPreferences.Editor editor = prefs.edit();
                    String listJSON = prefs.getString("uri_not_remove", null);
                    if (listJSON != null) {
                        uris = new com.google.gson.GsonBuilder().create().fromJson(listJSON, new com.google.gson.reflect.TypeToken<List<String>>() {
                        }.getType());
                    }

                    // The contains check keeps a path from being listed twice after repeated
                    // failures.
                    if (!uris.contains(filePath)) uris.add(filePath);

                    editor.putString("uri_not_remove", new com.google.gson.GsonBuilder().create().toJson(uris));
                    // apply saves asynchronously and does not report write errors.
                    editor.apply();
                    exception.printStackTrace();
                }
            });
            mTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    Log.e("xoa thanh cong", "true");
                    List<String> uris = new ArrayList<String>();
                    SharedPreferences.Editor editor = prefs.edit();
                    String listJSON = prefs.getString("uri_not_remove", null);
                    if (listJSON != null) {
                        uris = new com.google.gson.GsonBuilder().create().fromJson(listJSON, new com.google.gson.reflect.TypeToken<List<String>>() {
                        }.getType());
                    }
                    // Dropping the path means the next init will not retry a delete that already
                    // succeeded.
                    if (uris.contains(filePath)) uris.remove(filePath);
                    editor.putString("uri_not_remove", new com.google.gson.GsonBuilder().create().toJson(uris));
                    editor.apply();
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void cancelUpload() {
        // Cancels only while the task is still running; a finished or never-started upload is left
        // alone.
        if (uploadTask != null && uploadTask.isInProgress()) {
            uploadTask.cancel();
        }
    }

    /**
     * Upload events arrive as zero or more onProgress calls, then either onError or onUploaded,
     * followed by onDownloadUrlReady if the URL lookup succeeds.
     */
    public interface UploadCallback {
        void onProgress(double progress);
        void onError(Exception exception);
        void onUploaded(String key);
        void onDownloadUrlReady(String urlDownload);
    }
}
