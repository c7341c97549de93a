/*
 * Stand-in for the maker's tunnel library, which can't be had: trusted certificates from a list.
 */
package uz.yt.eimzo.tunnel.common.protocol;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;

public class X509TrustedCertificateProvider implements TrustedCertificateProvider {

    private final List<X509Certificate> certificates;

    public X509TrustedCertificateProvider(List<X509Certificate> certificates) {
        this.certificates = certificates;
    }

    @Override
    public X509Certificate[] get(CertificateMatch match) {
        List<X509Certificate> found = new ArrayList<>();
        for (X509Certificate certificate : certificates) {
            if (match.matches(certificate)) {
                found.add(certificate);
            }
        }
        return found.toArray(new X509Certificate[0]);
    }
}
