/*
 * Stand-in for the maker's PKI library, which can't be had: builds RFC 3161 requests over data
 * hashed with OZDST-1106-2009-2 (here BouncyCastle's GOST R 34.11-94, see YTProvider).
 */
package uz.yt.cams.pki.client;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;

import org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;

import uz.yt.cams.pki.exception.RequestGenerationException;

public class TsaClient {

    public static TimeStampRequest generateTimeStampRequestWithOzDST1106(Provider provider, byte[] data)
            throws RequestGenerationException {
        try {
            byte[] digest = MessageDigest.getInstance("OZDST-1106-2009-2", provider).digest(data);
            TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
            generator.setCertReq(true);
            return generator.generate(CryptoProObjectIdentifiers.gostR3411, digest,
                    new BigInteger(64, new SecureRandom()));
        } catch (Exception e) {
            throw new RequestGenerationException("failed to build timestamp request: " + e.getMessage(), e);
        }
    }
}
