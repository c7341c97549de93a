/*
 * Extends the library document verifier only to time certificate chain checks, recording each
 * call's duration in a Prometheus histogram while leaving the verification itself to the
 * superclass.
 */
package uz.yt.eimzo.server.pki;

import io.prometheus.client.Histogram;

import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;

public class DocumentOnlineVerifier extends uz.yt.cams.pki.DocumentOnlineVerifier {

    /**
     * Static, so it is registered once in the default Prometheus registry when the class loads;
     * buckets span 1 ms to 30 s.
     */
    static final Histogram verifyCertChainDurationHistogram = Histogram.build()
        .name("verify_cert_chain_process_seconds")
        .help("verify_cert_chain_process_seconds")
        .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5,
            10, 12.5, 15, 17.5, 20, 25, 30)
        .register();

    public DocumentOnlineVerifier(Provider provider, TrustedCertificateProvider rootCertificateProvider, CertificateStatusProvder certificateStatusProvder) {
        super(provider, rootCertificateProvider, certificateStatusProvder);
    }

    @Override
    protected void verifyCertificateChain(Pkcs7SignerInfo signerInfo, X509Certificate target, List<X509Certificate> allCertificates, Date time) {
        // The finally block records the duration even when the superclass throws, so failed chain
        // checks are counted too.
        Histogram.Timer timer = verifyCertChainDurationHistogram.startTimer();
        try {
            super.verifyCertificateChain(signerInfo, target, allCertificates, time);
        } finally {
            timer.observeDuration();
        }
    }
}
