/*
 * Checks certificate status by handing each call to a library status provider built from the
 * injected crypto provider and trust source. Only the single-certificate check is measured: its
 * duration goes into the inherited histogram, and it counts a failure either when the call throws
 * or when it returns with an exception stored on the certificate id. The list and OCSP-response
 * overloads pass straight through without metrics.
 */
package uz.yt.eimzo.server.service;

import com.google.inject.Inject;

import io.prometheus.client.Histogram;

import java.math.BigInteger;
import java.security.Provider;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;

import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.DefaultCertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;

public class DirectCertificateStatusProvder extends AbstractCertificateStatusProvder {

	final DefaultCertificateStatusProvder certificateStatusProvder;
	
	@Inject
	public DirectCertificateStatusProvder(Provider provider, TrustedCertificateProvider trustedCertificateProvider) {
		certificateStatusProvder = new DefaultCertificateStatusProvder(provider, trustedCertificateProvider);
	}

	/**
	 * Not timed or counted, unlike the single-id overload below.
	 */
	public void check(List<CertificateIdInfo> certIds) {
		certificateStatusProvder.check(certIds);
	}

	public void check(CertificateIdInfo certId) {
		Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
		try {
			certificateStatusProvder.check(certId);
			// The delegate can report a failed check by setting an exception on the id instead of
			// throwing, so that case is counted here too; a null id skips this test.
			if (certId != null && certId.getException() != null) {
				responseFailCounter.inc();
			}
		} catch (Throwable t) {
			responseFailCounter.inc();
			// Rethrown unchanged after counting, so callers see the delegate's own error, and the
			// finally block still records the duration.
			throw t;
		} finally {
			timer.observeDuration();
		}
	}

	public BasicOCSPResp check(X509CertificateHolder issuerCertificate, BigInteger[] subjectSerialNumber, String ocspUrl)
			throws ProviderException {
		
		return certificateStatusProvder.check(issuerCertificate, subjectSerialNumber, ocspUrl);
	}
	
	
}
