/*
 * Stand-in for the maker's PKI library, which can't be had: a certificate whose status is asked,
 * with its issuer, and the answer.
 */
package uz.yt.cams.pki.dto;

import java.security.cert.X509Certificate;

import lombok.Data;

@Data
public class CertificateIdInfo {
    private final X509Certificate certificate;
    private final X509Certificate issuer;
    /** Set when the certificate is revoked. */
    private RevokedStatusInfo revokedStatusInfo;
    /** Set when the status could not be learnt. */
    private Exception exception;
}
