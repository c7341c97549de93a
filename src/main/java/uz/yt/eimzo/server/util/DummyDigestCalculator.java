/*
 * Provides a DigestCalculator that returns the algorithm, stream and digest it was built with.
 * Bytes written to the stream have no effect on getDigest, which always returns the given array as
 * is, so the caller is responsible for a correct digest.
 */
package uz.yt.eimzo.server.util;

import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;

public class DummyDigestCalculator implements DigestCalculator {

    private final AlgorithmIdentifier algorithmIdentifier;
    private final OutputStream outputStream;
    private final byte[] digest;

    public DummyDigestCalculator(AlgorithmIdentifier algorithmIdentifier, OutputStream outputStream, byte[] digest) {
        this.algorithmIdentifier = algorithmIdentifier;
        this.outputStream = outputStream;
        this.digest = digest;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return algorithmIdentifier;
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public byte[] getDigest() {
        return digest;
    }
}
