/*
 * Checks certificate status over OCSP, but sends the OCSP exchange through a gRPC proxy rather
 * than contacting the responder itself. It extends the library's default provider and supplies a
 * per-URL check that builds a fresh VpnOcspClient for every call. Each client shares one blocking
 * stub, the crypto provider, the trust source and the timeout. Durations and failures go to the
 * static metrics of AbstractCertificateStatusProvder, so these requests are counted together with
 * the direct provider's.
 */
package uz.yt.eimzo.server.service;

import com.google.inject.Inject;

import io.grpc.Channel;
import io.prometheus.client.Histogram;

import java.math.BigInteger;
import java.net.URL;
import java.security.Provider;
import java.security.SignatureException;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.operator.OperatorCreationException;

import uz.yt.cams.pki.exception.ConnectionException;
import uz.yt.cams.pki.exception.RequestGenerationException;
import uz.yt.cams.pki.provider.DefaultCertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.grpc.ocspproxy.OCSPProxyGrpc;
import uz.yt.eimzo.server.conf.Config;

public class VpnCertificateStatusProvder extends DefaultCertificateStatusProvder {
	Provider provider;
	TrustedCertificateProvider trustedCertificateProvider;
	OCSPProxyGrpc.OCSPProxyBlockingStub ocsppbs;
	long timeout;
	
	@Inject
	public VpnCertificateStatusProvder(Provider provider, TrustedCertificateProvider trustedCertificateProvider, Channel channel, Config config) {
		super(provider, trustedCertificateProvider);
		this.provider = provider;
		this.trustedCertificateProvider = trustedCertificateProvider;
		ocsppbs = OCSPProxyGrpc.newBlockingStub(channel);
		// Seconds; from "csp.connect.timeout.sec", default 30. VpnOcspClient applies it as the
		// gRPC deadline of each request.
		timeout = config.getInteger("csp.connect.timeout.sec", 30);
	}

	protected BasicOCSPResp check(URL url, X509CertificateHolder issuerCertificate,
			BigInteger[] subjectSerialNumbers)
			throws RequestGenerationException, ConnectionException, OCSPException, OperatorCreationException,SignatureException {

		Histogram.Timer timer = AbstractCertificateStatusProvder.requestProcessDurationHistogram.startTimer();
		try {
			// A new client per call because the responder URL can differ between calls; the stub
			// it receives is shared and is not rebuilt.
			VpnOcspClient ocspClient = new VpnOcspClient(ocsppbs, timeout, provider, url, trustedCertificateProvider);
			return ocspClient.getOCSPResp(issuerCertificate, subjectSerialNumbers);
		} catch (Throwable t) {
			AbstractCertificateStatusProvder.responseFailCounter.inc();
			// Counted, then rethrown unchanged, so the declared checked exceptions reach the
			// caller as they were thrown.
			throw t;
		} finally {
			timer.observeDuration();
		}
	}

}
