/*
 * Hands out DummyDigestCalculator instances that all share one output stream and one precomputed
 * digest. The requested algorithm identifier is passed through but is never checked against the
 * digest.
 */
package uz.yt.eimzo.server.util;

import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;

public class DummyDigestCalculatorProvider implements DigestCalculatorProvider {
    private final OutputStream outputStream;
    private final byte[] digest;

    public DummyDigestCalculatorProvider(OutputStream outputStream, byte[] digest) {
        this.outputStream = outputStream;
        this.digest = digest;
    }

    @Override
    public DigestCalculator get(AlgorithmIdentifier digestAlgorithmIdentifier) throws OperatorCreationException {
        // Each call creates a new calculator, but every calculator returns the same digest array.
        return new DummyDigestCalculator(digestAlgorithmIdentifier, outputStream, digest);
    }
}
