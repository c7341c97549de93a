/*
 * OCSP client that keeps the library's request building and response checking, but sends the
 * encoded request through a gRPC OCSP proxy. The responder URL travels with the request, so the
 * proxy knows where to forward it. postOcsp times the network round trip in one histogram, and
 * isSignatureValid times signature verification in another.
 */
package uz.yt.eimzo.server.service;

import com.google.protobuf.ByteString;

import io.prometheus.client.Histogram;

import java.net.URL;
import java.security.Provider;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;

import uz.yt.cams.pki.client.OcspClient;
import uz.yt.cams.pki.exception.ConnectionException;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.grpc.ocspproxy.OCSPInfoRequest;
import uz.yt.eimzo.grpc.ocspproxy.OCSPInfoResponse;
import uz.yt.eimzo.grpc.ocspproxy.OCSPProxyGrpc;

public class VpnOcspClient extends OcspClient {
	
	/**
	 * Registered once, in the default registry, when the class loads. The buckets run from 1 ms to
	 * 30 s, and 30 s is also the default proxy deadline.
	 */
	final static Histogram requestProcessDurationHistogram = Histogram.build()
            .name("ocsp_process_seconds")
            .help("ocsp_process_seconds")
            
            .buckets(
                    0.001, 0.01,
                    0.025, 0.05,
                    0.075, 0.1,
                    0.25, 0.5,
                    0.75, 1.0,
                    2.5, 5.0,
                    7.5, 10.0,
                    12.5, 15.0,
                    17.5, 20.0,
                    25.0, 30.0
            )
			.register();
	
	final static Histogram ocspVerifyDurationHistogram = Histogram.build()
            .name("ocsp_verify_response_seconds")
            .help("ocsp_verify_response_seconds")
            
            .buckets(
                    0.001, 0.01,
                    0.025, 0.05,
                    0.075, 0.1,
                    0.25, 0.5,
                    0.75, 1.0,
                    2.5, 5.0,
                    7.5, 10.0,
                    12.5, 15.0,
                    17.5, 20.0,
                    25.0, 30.0
            )
			.register();
	
	final OCSPProxyGrpc.OCSPProxyBlockingStub ocsppbs;
	final URL url;
	final long timeout;

	public VpnOcspClient(OCSPProxyGrpc.OCSPProxyBlockingStub ocsppbs, long timeout, Provider provider, URL ocspUrl, TrustedCertificateProvider rootCertificateProvider) {
		super(provider, ocspUrl, rootCertificateProvider);
		this.ocsppbs = ocsppbs;
		this.url = ocspUrl;
		this.timeout = timeout;
	}

	protected OCSPResp postOcsp(OCSPReq req) throws ConnectionException {

		try {
			// The timer covers only the gRPC call, not the parsing of the reply below.
			Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
			OCSPInfoResponse resp;
			try {
				// withDeadlineAfter returns a new stub, so the deadline applies to this call only
				// and the shared stub stays unchanged. The request's DER bytes are copied into a
				// ByteString.
				resp = ocsppbs.withDeadlineAfter(timeout, TimeUnit.SECONDS).getStatus(OCSPInfoRequest.newBuilder()
						.setUrl(url.toString())
						.setRequest(ByteString.copyFrom(req.getEncoded()))
						.build()
						);
			} finally {
				timer.observeDuration();
			}
			// The proxy's reply bytes are parsed as a full OCSP response; a malformed body throws
			// here and is wrapped below.
			return new OCSPResp(resp.getResponse().toByteArray());
		} catch (Throwable t) {
			// Every failure, including a passed deadline, a gRPC error or a parse error, reaches
			// the caller as a ConnectionException with the original as its cause.
			throw new ConnectionException(t.getMessage(), t);
		}
	}
	
	@Override
	protected boolean isSignatureValid(BasicOCSPResp br) {
		Histogram.Timer timer = ocspVerifyDurationHistogram.startTimer();
		try {
			// The timer stops in finally, whether verification returns a result or throws.
			return super.isSignatureValid(br);
		} finally {
			timer.observeDuration();
		}
	}

}
