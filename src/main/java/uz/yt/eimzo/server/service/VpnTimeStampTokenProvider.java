/*
 * Gets time-stamp tokens through a gRPC TSA proxy. For the given data it builds a time-stamp
 * request with a library helper, sends the encoded request under a deadline, and parses the reply.
 * It checks the reply against the request and returns the token. Provider and Config are
 * field-injected, so they are set only after the constructor runs and are null until injection
 * completes.
 */
package uz.yt.eimzo.server.service;

import com.google.inject.Inject;
import com.google.protobuf.ByteString;

import io.grpc.Channel;
import io.prometheus.client.Histogram;

import java.security.Provider;
import java.util.concurrent.TimeUnit;

import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;

import uz.yt.cams.pki.client.TsaClient;
import uz.yt.cams.pki.exception.PKIFailureException;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.eimzo.grpc.tsaproxy.TSAProxyGrpc;
import uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest;
import uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse;
import uz.yt.eimzo.server.conf.Config;

public class VpnTimeStampTokenProvider extends AbstractTimeStampTokenProvider {

	@Inject
	Provider provider;
	@Inject
	Config config;
	
	final TSAProxyGrpc.TSAProxyBlockingStub tsaProxyBlockingStub;
	
	@Inject
	public VpnTimeStampTokenProvider(Channel channel) {
		this.tsaProxyBlockingStub = TSAProxyGrpc.newBlockingStub(channel);
	}

	@Override
	public TimeStampToken get(byte[] data) throws ProviderException {
		Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
		try {
			TimeStampRequest request = TsaClient.generateTimeStampRequestWithOzDST1106(provider, data);
			
			// The timeout is read from config on every call: "tstp.connect.timeout.sec", default
			// 30 seconds.
			TimestampInfoResponse tir = tsaProxyBlockingStub
					.withDeadlineAfter(config.getInteger("tstp.connect.timeout.sec", 30), TimeUnit.SECONDS)
					.getTimestamp(TimestampInfoRequest.newBuilder().setRequest(ByteString.copyFrom(request.getEncoded())).build());
			
			TimeStampResponse response = new TimeStampResponse(tir.getResponse().toByteArray());
			
			// Throws if the response does not correspond to this request, for example when the
			// message imprint differs.
			response.validate(request);

			// A set failure info, or no token, means the TSA refused; its code (0 when it gave
			// none) and status text are carried in the exception.
			if (response.getFailInfo() != null || response.getTimeStampToken() == null) {
				throw new PKIFailureException(response.getFailInfo() == null ? 0 : response.getFailInfo().intValue(), response.getStatusString());
			}

			return response.getTimeStampToken();
		} catch (Throwable t) {
			responseFailCounter.inc();
			// A ProviderException passes through as is; anything else is wrapped, with the message
			// prefixed by "TimeStampTokenProvider". Either way the failure is counted exactly
			// once.
			if (t instanceof ProviderException) {
				throw (ProviderException) t;
			}

			throw new ProviderException("TimeStampTokenProvider " + t.getMessage(), t);
		} finally {
			timer.observeDuration();
		}
	}

}
