package com.tormerel.mywallet.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.d.c_2;
import com.google.firebase.d.e;
import com.google.firebase.d.g;
import com.google.firebase.d.h;
import com.google.firebase.d.j;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide helper. getInstance throws until init runs, and each init builds a new instance
 * that retries deletes recorded as failed.
 */
public class FirebaseStorageHelper {
    private static FirebaseStorageHelper instance;
    private h storage;
    private h folderRef;
    private String storageUrl;
    private String folderName = "images";
    private j uploadTask;
    private SharedPreferences prefs;

    /**
     * storage must be set before setFolder, and prefs must be set before restorePendingDeletes,
     * which reads it.
     */
    private FirebaseStorageHelper(Context context, String url) {
        this.storageUrl = url;
        c_2 config = c_2.a(storageUrl);
        config.a(3000L);
        config.b(3000L);
        storage = config.c();

        setFolder(folderName);

        prefs = context.getSharedPreferences("NSFirebaseStorage", Context.MODE_PRIVATE);

        restorePendingDeletes();
    }

    public static FirebaseStorageHelper getInstance() {
        if(instance == null) {
            throw new NullPointerException("Not init NSFirebaseStorage");
        }

        return instance;
    }

    public static void init(Context context, String url) {
        instance = new FirebaseStorageHelper(context, url);
    }

    public void setFolder(String folder) {
        folderName = folder;
        folderRef = storage.a(folderName);
    }

    /**
     * callback must be non-null. The object name is the URI's last path segment, and the
     * download-URL request after success uses the same name. uploadTask holds only the newest
     * upload.
     */
    public void uploadImage(final Uri uri, final UploadCallback callback) {
        g metadata = new g.a_2()
                .e("image/jpeg")
                .a();

        uploadTask = folderRef.a(uri.getLastPathSegment()).a(uri, metadata);
        uploadTask.a(new e<j.a_2>() {
            @Override
            public void a(j.a_2 snapshot) {
                // Percentage of the first value over the second: 512 of 2048 gives 25.0.
                double progress = (100.0 * snapshot.b()) / snapshot.c();
                callback.onProgress(progress);
            }
        }).a(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Handle unsuccessful uploads
                callback.onError(exception);
            }
        }).a(new OnSuccessListener<j.a_2>() {
            @Override
            public void onSuccess(j.a_2 taskSnapshot) {
                // onUploaded always fires before onDownloadUrlReady. A failure to get the download
                // URL never reaches the callback.
                callback.onUploaded(taskSnapshot.d().b());

                folderRef.a(uri.getLastPathSegment()).d().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        callback.onDownloadUrlReady(uri.toString());
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
                        // Handle any errors
                    }
                });
            }
        });
    }

    /**
     * Retries every path recorded under uri_not_remove. Each retry updates that list on its own
     * outcome.
     */
    private void restorePendingDeletes() {
        String listJSON = prefs.getString("uri_not_remove", null);
        if (listJSON != null) {
            List<String> uris = new com.google.b.g().a().a(listJSON, new com.google.b.c.a_2<List<String>>() {
            }.getType());
            for (String uriItem : uris) {
                deleteFile(uriItem);
            }
        }
    }

    /**
     * Returns true once the delete is issued, not when it succeeds, and false only if issuing it
     * throws. Failed paths stay listed under uri_not_remove, and successes are removed.
     */
    public boolean deleteFile(final String filePath) {
        try {
            h mediaRef = storage.a(filePath);
            Task mTask = mediaRef.e();
            mTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.e("chua dc xoa", "true");
                    List<String> uris = new ArrayList<String>();
                    SharedPreferences.Editor editor = prefs.edit();
                    // The list is reread from prefs on each outcome, and a path is stored at most
                    // once.
                    String listJSON = prefs.getString("uri_not_remove", null);
                    if (listJSON != null) {
                        uris = new com.google.b.g().a().a(listJSON, new com.google.b.c.a_2<List<String>>() {
                        }.getType());
                    }

                    if (!uris.contains(filePath)) uris.add(filePath);

                    editor.putString("uri_not_remove", new com.google.b.g().a().a(uris));
                    editor.apply();
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(exception);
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
                        uris = new com.google.b.g().a().a(listJSON, new com.google.b.c.a_2<List<String>>() {
                        }.getType());
                    }
                    if (uris.contains(filePath)) uris.remove(filePath);
                    editor.putString("uri_not_remove", new com.google.b.g().a().a(uris));
                    editor.apply();
                }
            });
            return true;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            return false;
        }
    }

    /**
     * Does nothing before the first upload; only the newest upload can be cancelled.
     */
    public void cancelUpload() {
        if (uploadTask != null && uploadTask.f()) {
            uploadTask.e();
        }
    }

    public interface UploadCallback {
        void onProgress(double progress);
        void onError(Exception exception);
        void onUploaded(String key);
        void onDownloadUrlReady(String urlDownload);
    }
}
