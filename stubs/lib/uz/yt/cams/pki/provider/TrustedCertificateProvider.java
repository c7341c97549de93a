/*
 * Stand-in for the maker's PKI library, which can't be had: the source of trusted certificates.
 */
package uz.yt.cams.pki.provider;

import java.security.cert.X509Certificate;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.exception.ProviderException;

public interface TrustedCertificateProvider {

    X509Certificate[] get(CertificateMatch match) throws ProviderException;
}
