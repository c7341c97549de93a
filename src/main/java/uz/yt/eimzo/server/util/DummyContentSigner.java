/*
 * Provides a ContentSigner whose algorithm, output stream and signature are all fixed at
 * construction. Callers that write data to getOutputStream and then ask for getSignature get back
 * the given byte array unchanged, whatever was written. Nothing is computed or copied.
 */
package uz.yt.eimzo.server.util;

import java.io.OutputStream;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;

public class DummyContentSigner implements ContentSigner {

    private final AlgorithmIdentifier algorithmIdentifier;
    private final OutputStream outputStream;
    private final byte[] signature;

    public DummyContentSigner(AlgorithmIdentifier algorithmIdentifier, OutputStream outputStream, byte[] signature) {
        this.algorithmIdentifier = algorithmIdentifier;
        this.outputStream = outputStream;
        this.signature = signature;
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
    public byte[] getSignature() {
        return signature;
    }
}
