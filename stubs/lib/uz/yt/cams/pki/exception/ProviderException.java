/*
 * Stand-in for the maker's PKI library, which can't be had: a provider could not give its answer.
 */
package uz.yt.cams.pki.exception;

public class ProviderException extends Exception {

    public ProviderException(String message) {
        super(message);
    }

    public ProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
