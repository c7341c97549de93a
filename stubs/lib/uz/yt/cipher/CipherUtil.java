/*
 * Stand-in for the maker's cipher library, which can't be had: EC parameter comparison and the
 * ECDH shared key of the tunnel handshake.
 */
package uz.yt.cipher;

import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;

import javax.crypto.KeyAgreement;

import uz.yt.cipher.dto.KeyExchange;

public class CipherUtil {

    /**
     * True when both certificates hold EC keys on the same curve.
     */
    public static boolean ecDomainParametersMatch(X509Certificate a, X509Certificate b) {
        if (!(a.getPublicKey() instanceof ECPublicKey) || !(b.getPublicKey() instanceof ECPublicKey)) {
            return false;
        }
        java.security.spec.ECParameterSpec pa = ((ECPublicKey) a.getPublicKey()).getParams();
        java.security.spec.ECParameterSpec pb = ((ECPublicKey) b.getPublicKey()).getParams();
        return pa.getCurve().equals(pb.getCurve()) && pa.getGenerator().equals(pb.getGenerator())
                && pa.getOrder().equals(pb.getOrder()) && pa.getCofactor() == pb.getCofactor();
    }

    /**
     * ECDH of the private key with the certificate's public key, then SHA-256 over the shared X.
     */
    public static byte[] makeSharedSecretKey(PrivateKey privateKey, X509Certificate peerCertificate, KeyExchange keyExchange) {
        try {
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(privateKey);
            agreement.doPhase(peerCertificate.getPublicKey(), true);
            return MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        } catch (Exception e) {
            throw new IllegalStateException("failed to make the shared key: " + e.getMessage(), e);
        }
    }
}
