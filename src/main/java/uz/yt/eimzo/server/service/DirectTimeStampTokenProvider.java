/*
 * Gets time-stamp tokens for data from a TSA reached directly at a configured URL, through a
 * library provider. Each request's duration goes into the inherited histogram, and each thrown
 * failure is counted.
 */
package uz.yt.eimzo.server.service;

import com.google.inject.Inject;

import io.prometheus.client.Histogram;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.Provider;

import org.bouncycastle.tsp.TimeStampToken;

import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.DefaultTimeStampTokenProvider;
import uz.yt.eimzo.server.conf.Config;

public class DirectTimeStampTokenProvider extends AbstractTimeStampTokenProvider {
	
	final DefaultTimeStampTokenProvider timeStampTokenProvider;
	
	@Inject
	public DirectTimeStampTokenProvider(Config config, Provider provider) throws MalformedURLException {
		// The TSA URL is read once at construction from "tstp.tsa.url", with a built-in default; a
		// malformed value makes construction fail with MalformedURLException.
		timeStampTokenProvider = new DefaultTimeStampTokenProvider(provider, new URL(config.getString("tstp.tsa.url", "http://tsa-service.example/cams/tst")));
	}

	@Override
	public TimeStampToken get(byte[] data) throws ProviderException {
		Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
		try {
			return timeStampTokenProvider.get(data);
		} catch (Throwable t) {
			// Counted, then rethrown unchanged; the duration is recorded on success and failure
			// alike.
			responseFailCounter.inc();
			throw t;
		} finally {
			timer.observeDuration();
		}
	}

	
}
