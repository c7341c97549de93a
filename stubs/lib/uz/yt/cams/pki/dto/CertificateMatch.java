/*
 * Stand-in for the maker's PKI library, which can't be had: what a trusted certificate look-up asks
 * for, a certificate by its subject name.
 */
package uz.yt.cams.pki.dto;

import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import lombok.Data;

@Data
public class CertificateMatch {
    private final X500Principal subject;

    public boolean matches(X509Certificate certificate) {
        return subject.equals(certificate.getSubjectX500Principal());
    }
}
