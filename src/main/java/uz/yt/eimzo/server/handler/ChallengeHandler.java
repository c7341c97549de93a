/*
 * GET /frontend/challenge with no further path segment generates a new challenge. With one segment
 * it looks that value up in the ChallengeStore. Either way it returns the value and TTL as JSON,
 * and an unknown value gives 404. Timing and failure counts go to Prometheus metrics.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.logging.Logger;

import uz.yt.eimzo.server.json.ChallengeJsonResponse;
import uz.yt.eimzo.server.service.challenge.Challenge;
import uz.yt.eimzo.server.service.challenge.ChallengeStore;

public class ChallengeHandler extends AbstractHandler {

	private final static Logger LOG = Logger.getLogger(ChallengeHandler.class.getName());

	@Inject
	ChallengeStore challengeStore;

	final Histogram requestProcessDurationHistogram = Histogram.build()
			.name("challenge_process_seconds").help("challenge_process_seconds")
			.buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5,
					10, 12.5, 15, 17.5, 20, 25, 30)
			.register();

	final Counter responseFailCounter = Counter.build()
			.name("challenge_fail_count").help("challenge_fail_count").register();

	public ChallengeHandler() {
		super("/frontend/challenge");
	}

	@Override
	public Object doGet(HttpExchange he) throws Exception {
		Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
		try {
			// Uses the segment count from configure(), so a parent context prefix does not shift
			// the check.
			if (!hasPathParams(he)) {
				Challenge challenge = challengeStore.generate();
				return new ChallengeJsonResponse(challenge.getValue(), challenge.getTtl());
			} else {
				// Only the first extra segment is used; "/frontend/challenge/abc/x" still looks up
				// "abc".
				String challengeValue = getPathParam(he, 0);
				Challenge challenge = challengeStore.get(challengeValue);
				// Returning null makes AbstractHandler send 404.
				if (challenge == null) {
					return null;
				}
				return new ChallengeJsonResponse(challenge.getValue(), challenge.getTtl());
			}
		} catch (Throwable t) {
			responseFailCounter.inc();
			throw t;
		} finally {
			timer.observeDuration();
		}
	}

}
