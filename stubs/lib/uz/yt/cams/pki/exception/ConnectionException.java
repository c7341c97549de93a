/*
 * Stand-in for the maker's PKI library, which can't be had: a server could not be reached or answered badly.
 */
package uz.yt.cams.pki.exception;

public class ConnectionException extends ProviderException {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
