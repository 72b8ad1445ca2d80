// Stand-in for Firebase Storage's StorageException (not served here): a failed storage operation.
package com.google.firebase.storage;

public class StorageException extends Exception {
    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
