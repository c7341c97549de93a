/*
 * Stand-in for the maker's tunnel library, which can't be had: a plain handshake of the
 * stand-in's own, not the maker's protocol. The client sends its certificate and its extra params;
 * the server checks the certificate's chain up to a trusted certificate, asks the
 * PeerCertificateVerifier, answers its own certificate, the parameters and a nonce, and the client
 * proves it holds the shared key with an HMAC-SHA256 of the nonce under it.
 *
 * Client to server: int length + certificate DER; int count; per extra param int length + bytes;
 * after the server's answer, int length + HMAC. Server to client: byte 1 (0 and a UTF message on
 * refusal); int length + certificate DER; UTF key exchange, cipher engine and mode; 32 byte nonce;
 * after the HMAC, byte 1 when the client is authorized.
 */
package uz.yt.eimzo.tunnel.server.handshake;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.tunnel.common.Context;
import uz.yt.eimzo.tunnel.common.PeerCertificateVerifier;
import uz.yt.eimzo.tunnel.common.handshake.FinishMessageHandler;
import uz.yt.eimzo.tunnel.common.handshake.Handshake;
import uz.yt.eimzo.tunnel.common.handshake.SharedKeyGenerator;
import uz.yt.eimzo.tunnel.common.protocol.STPV1Params;
import uz.yt.eimzo.tunnel.common.protocol.STVP1ParamsProvider;

public class STPV1ServerHandshake implements Handshake {

    private static final int MAX_LENGTH = 65536;

    private final Provider provider;
    private final Random random;
    private final TrustedCertificateProvider trustedCertificateProvider;
    private final STVP1ParamsProvider paramsProvider;
    private final SharedKeyGenerator sharedKeyGenerator;
    private final FinishMessageHandler finishMessageHandler;
    private final PeerCertificateVerifier peerCertificateVerifier;

    public STPV1ServerHandshake(Provider provider, Random random, TrustedCertificateProvider trustedCertificateProvider,
                                STVP1ParamsProvider paramsProvider, SharedKeyGenerator sharedKeyGenerator,
                                FinishMessageHandler finishMessageHandler, PeerCertificateVerifier peerCertificateVerifier) {
        this.provider = provider;
        this.random = random;
        this.trustedCertificateProvider = trustedCertificateProvider;
        this.paramsProvider = paramsProvider;
        this.sharedKeyGenerator = sharedKeyGenerator;
        this.finishMessageHandler = finishMessageHandler;
        this.peerCertificateVerifier = peerCertificateVerifier;
    }

    @Override
    public STPV1Params perform(Context context, DataInputStream in, DataOutputStream out) throws Exception {
        X509Certificate peerCertificate = (X509Certificate) CertificateFactory.getInstance("X.509", provider)
                .generateCertificate(new ByteArrayInputStream(read(in)));
        byte[][] extraParams = new byte[in.readInt()][];
        if (extraParams.length > 16) {
            throw new IllegalArgumentException("Bad Client extra param");
        }
        for (int i = 0; i < extraParams.length; i++) {
            extraParams[i] = read(in);
        }
        STPV1Params peerParams = new STPV1Params(extraParams);

        byte[] key;
        byte[] nonce = new byte[32];
        try {
            peerCertificate.checkValidity();
            verifyChain(peerCertificate);
            peerCertificateVerifier.verify(context, peerCertificate);
            STPV1Params params = paramsProvider.get(context, peerParams);
            byte[] certificate = sharedKeyGenerator.getCertificate(context, peerCertificate).getEncoded();
            key = sharedKeyGenerator.generate(context, peerCertificate, params.getKeyExchange());
            random.nextBytes(nonce);

            out.writeByte(1);
            out.writeInt(certificate.length);
            out.write(certificate);
            out.writeUTF(params.getKeyExchange().name());
            out.writeUTF(params.getCipherEngine().name());
            out.writeUTF(params.getMode().name());
            out.write(nonce);
            out.flush();
        } catch (Exception e) {
            out.writeByte(0);
            out.writeUTF(String.valueOf(e.getMessage()));
            out.flush();
            throw e;
        }

        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        if (!MessageDigest.isEqual(mac.doFinal(nonce), read(in))) {
            throw new SecurityException("peer does not hold the shared key");
        }
        finishMessageHandler.finished(context, peerCertificate);
        out.writeByte(1);
        out.flush();
        return peerParams;
    }

    /**
     * Walks up the issuers the TrustedCertificateProvider knows, each verifying the one below, to a
     * self-issued certificate.
     */
    private void verifyChain(X509Certificate certificate) throws Exception {
        X509Certificate current = certificate;
        for (int depth = 0; depth < 8; depth++) {
            X509Certificate issuer = null;
            for (X509Certificate candidate : trustedCertificateProvider.get(new CertificateMatch(current.getIssuerX500Principal()))) {
                try {
                    current.verify(candidate.getPublicKey(), provider);
                    issuer = candidate;
                    break;
                } catch (Exception ignore) {
                    // not this one
                }
            }
            if (issuer == null) {
                throw new SecurityException("peer certificate is not trusted");
            }
            if (issuer.getSubjectX500Principal().equals(issuer.getIssuerX500Principal())) {
                return;
            }
            current = issuer;
        }
        throw new SecurityException("peer certificate chain is too long");
    }

    private static byte[] read(DataInputStream in) throws Exception {
        int length = in.readInt();
        if (length < 0 || length > MAX_LENGTH) {
            throw new IllegalArgumentException("bad length " + length);
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }
}
