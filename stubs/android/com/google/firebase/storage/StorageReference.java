// Stand-in for Firebase Storage's StorageReference (not served here): a path under the local storage folder; uploads copy the file there, the download address is its file: URL.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(root, path.length() == 0 ? child : path + "/" + child);
    }

    public String getPath() {
        return path;
    }

    private File file() {
        return new File(root, path);
    }

    /**
     * Copies the file the URI names (file: URIs) to this path at once; the listeners then hear the
     * outcome on the main thread.
     */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        long bytes = 0;
        try {
            if (!"file".equals(uri.getScheme())) {
                throw new IOException("Cannot read " + uri);
            }
            File target = file();
            target.getParentFile().mkdirs();
            InputStream in = new FileInputStream(uri.getPath());
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    bytes += read;
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            return new UploadTask(new StorageException(e.getMessage(), e), null);
        }
        return new UploadTask(null, new UploadTask.TaskSnapshot(bytes, new StorageMetadata(path, metadata.getContentType())));
    }

    /**
     * The file: URL of the stored file; the whole path is one encoded segment, as in a storage
     * download address, so its last path segment names the object.
     */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        if (file().isFile()) {
            source.setResult(Uri.parse(Uri.fromFile(root).toString() + "/" + Uri.encode(path)));
        } else {
            source.setException(new StorageException("Object does not exist at location: " + path, null));
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (file().isFile() && file().delete()) {
            source.setResult(null);
        } else {
            source.setException(new StorageException("Object does not exist at location: " + path, null));
        }
        return source.getTask();
    }
}
