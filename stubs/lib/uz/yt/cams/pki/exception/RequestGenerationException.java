/*
 * Stand-in for the maker's PKI library, which can't be had: a request could not be built.
 */
package uz.yt.cams.pki.exception;

public class RequestGenerationException extends ProviderException {

    public RequestGenerationException(String message, Throwable cause) {
        super(message, cause);
    }
}
