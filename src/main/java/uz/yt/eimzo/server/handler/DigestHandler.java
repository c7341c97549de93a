/*
 * POST /backend/digest Base64-decodes the body and hashes it with the injected security Provider
 * under a fixed algorithm name. It returns the digest as a lowercase hex string in JSON. Each call
 * is timed, and failures are counted, then rethrown for AbstractHandler to map to a status.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.security.Provider;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import uz.yt.cams.pki.MessageDigester;
import uz.yt.eimzo.server.json.DigestJsonResponse;
import uz.yt.eimzo.server.util.DtoConverter;

public class DigestHandler extends AbstractHandler {

	private final static Logger LOG = Logger.getLogger(DigestHandler.class.getName());

	/**
	 * Public, so other code can refer to the same algorithm name.
	 */
	public final static String DIGEST_ALG = "OZDST-1106-2009-2";

	@Inject
	Provider provider;

	@Inject
	DtoConverter dtoConverter;

	final Histogram requestProcessDurationHistogram = Histogram.build()
			.name("digest_process_seconds").help("digest_process_seconds")
			.buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5,
					10, 12.5, 15, 17.5, 20, 25, 30)
			.register();

	final Counter responseFailCounter = Counter.build()
			.name("digest_fail_count").help("digest_fail_count").register();

	public DigestHandler() {
		super("/backend/digest");
	}

	@Override
	public Object doPost(HttpExchange he) throws Exception {
		Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
		try {
			byte[] body = readBody(he);
			// An empty body decodes to an empty message, which is still digested.
			byte[] message = Base64.decode(body);

			// A new digester per request, so pool threads share only the Provider.
			MessageDigester digester = new MessageDigester(provider);
			byte[] digest = digester.getDigest(message, DIGEST_ALG);

			// Hex doubles the length: each digest byte becomes two characters.
			return new DigestJsonResponse(Hex.toHexString(digest));
		} catch (Throwable t) {
			responseFailCounter.inc();
			throw t;
		} finally {
			timer.observeDuration();
		}
	}

}
