// Stand-in for Firebase Storage's StorageMetadata (not served here): the path and content type of a stored file.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String path;
    private final String contentType;

    StorageMetadata(String path, String contentType) {
        this.path = path;
        this.contentType = contentType;
    }

    public String getPath() {
        return path;
    }

    public String getContentType() {
        return contentType;
    }

    public static class Builder {
        private String contentType;

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(null, contentType);
        }
    }
}
