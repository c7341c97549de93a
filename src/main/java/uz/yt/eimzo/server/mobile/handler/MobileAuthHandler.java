/*
 * Starts a mobile login. A POST creates a new document id, asks storage for a challenge tied to
 * it, and returns both with the site id. The same document id is then used by the upload and
 * status handlers and by backend authenticate, which fetches the challenge and the uploaded PKCS#7
 * for it. Every call is timed, and failures are counted and turned into status codes rather than
 * thrown.
 */
package uz.yt.eimzo.server.mobile.handler;

import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.logging.Level;
import java.util.logging.Logger;

import uz.yt.eimzo.server.mobile.exception.StorageBackendException;
import uz.yt.eimzo.server.mobile.json.AuthJson;

public class MobileAuthHandler extends AbstractMobileFrontendHandler {
    
    private final static Logger LOG = Logger.getLogger(MobileAuthHandler.class.getName());
    
    /**
     * Both metrics are registered in the default Prometheus registry when the handler is built,
     * and registering the same name twice throws, so only one instance can exist per process. The
     * buckets run from 1 ms to 30 s.
     */
    final Histogram requestProcessDurationHistogram
            = Histogram.build().name("mobile_auth_process_seconds").help("mobile_auth_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1.0, 2.5, 5.0, 7.5, 10.0, 12.5, 15.0, 17.5, 20.0, 25.0, 30.0).register();
    
    final Counter responseFailCounter
            = Counter.build().name("mobile_auth_fail_count").help("mobile_auth_fail_count").register();
    
    public MobileAuthHandler() {
        super("/frontend/mobile/auth");
    }
    
    @Override
    @SuppressWarnings("FinallyDiscardsException")
    public Object doPost(HttpExchange he) throws Exception {
        final Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        AuthJson resp = new AuthJson();
        try {
            // The id must exist before the challenge, because the challenge is generated for that
            // id.
            final String documentId = storageService.generateDocumentId();
            
            final String challenge = storageService.generateChallenge(documentId);
            
            resp.setSiteId(getSiteId());
            resp.setDocumentId(documentId);
            resp.setChallange(challenge);
            
            resp.setStatus(STATUS_OK);
            
            LOG.log(Level.FINE, "auth: siteId: {0}, documentId: {1}, challenge: {2}", new Object[]{getSiteId(), documentId, challenge}); // todo: curret User logging
            
        } catch (StorageBackendException sbe) {
            // Storage failures report -1 with the raw message, and any other failure falls through
            // to -9 with the formatted exception.
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "auth StorageBackendException: " + sbe.getMessage(), sbe);
            resp.setStatus(STATUS_ERROR_STORAGE_BACKEND);
            resp.setMessage(sbe.getMessage());
            
        } catch (Throwable t) {
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "auth Throwable: " + t.getMessage(), t);
            resp.setStatus(STATUS_ERROR_UNSPECIFIED);
            resp.setMessage(exceptionUtils.sprint(t));
            
        } finally {
            // This runs on every path, so the histogram records failures as well as successes.
            timer.observeDuration();
        }
        
        return resp;
    }
    
}
