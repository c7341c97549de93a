/*
 * Stand-in for the maker's PKI library, which can't be had: hashes data with a named digest of the
 * provider.
 */
package uz.yt.cams.pki;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

public class MessageDigester {

    private final Provider provider;

    public MessageDigester(Provider provider) {
        this.provider = provider;
    }

    public byte[] getDigest(byte[] data, String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm, provider).digest(data);
    }
}
