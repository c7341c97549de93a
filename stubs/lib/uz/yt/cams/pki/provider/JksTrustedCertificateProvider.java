/*
 * Stand-in for the maker's PKI library, which can't be had: the trusted certificates of a JKS file,
 * read at the first look-up.
 */
package uz.yt.cams.pki.provider;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.exception.ProviderException;

public class JksTrustedCertificateProvider implements TrustedCertificateProvider {

    private final String path;
    private final char[] password;
    private List<X509Certificate> certificates;

    public JksTrustedCertificateProvider(Provider provider, String path, char[] password) {
        this.path = path;
        this.password = password;
    }

    @Override
    public synchronized X509Certificate[] get(CertificateMatch match) throws ProviderException {
        if (certificates == null) {
            try (FileInputStream fis = new FileInputStream(path)) {
                KeyStore keyStore = KeyStore.getInstance("JKS");
                keyStore.load(fis, password);
                List<X509Certificate> list = new ArrayList<>();
                for (String alias : Collections.list(keyStore.aliases())) {
                    if (keyStore.getCertificate(alias) instanceof X509Certificate) {
                        list.add((X509Certificate) keyStore.getCertificate(alias));
                    }
                }
                certificates = list;
            } catch (Exception e) {
                throw new ProviderException("failed to load trusted certificates from " + path + ": " + e.getMessage(), e);
            }
        }
        List<X509Certificate> found = new ArrayList<>();
        for (X509Certificate certificate : certificates) {
            if (match.matches(certificate)) {
                found.add(certificate);
            }
        }
        return found.toArray(new X509Certificate[0]);
    }
}
