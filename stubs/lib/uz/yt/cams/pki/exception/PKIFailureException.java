/*
 * Stand-in for the maker's PKI library, which can't be had: a server refused the request with a
 * PKIFailureInfo code.
 */
package uz.yt.cams.pki.exception;

public class PKIFailureException extends ProviderException {

    public PKIFailureException(int failInfo, String message) {
        super("PKIFailureInfo " + failInfo + ": " + message);
    }
}
