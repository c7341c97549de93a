/*
 * Stand-in for the maker's PKI library, which can't be had: the source of RFC 3161 timestamp tokens.
 */
package uz.yt.cams.pki.provider;

import org.bouncycastle.tsp.TimeStampToken;

import uz.yt.cams.pki.exception.ProviderException;

public interface TimeStampTokenProvider {

    TimeStampToken get(byte[] data) throws ProviderException;
}
