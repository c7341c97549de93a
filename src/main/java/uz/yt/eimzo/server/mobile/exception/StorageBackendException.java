/*
 * Checked exception with a message and, through the second constructor, the underlying cause kept
 * for chaining.
 */
package uz.yt.eimzo.server.mobile.exception;

public class StorageBackendException extends Exception {

    public StorageBackendException(String message) {
        super(message);
    }

    public StorageBackendException(String message, Throwable cause) {
        super(message, cause);
    }
}
