package uz.yt.eimzo.server.service.tunnel;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A tunnel server certificate with its private key.
 */
@Data
@AllArgsConstructor
public class CertificateKey {
    /**
     * Final fields, so Lombok generates getters only, and both values come from the constructor.
     */
    private final X509Certificate certificate;
    private final PrivateKey privateKey;
}
