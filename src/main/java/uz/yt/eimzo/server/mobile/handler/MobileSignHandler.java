/*
 * Starts a mobile signing session. A POST creates a new document id and returns it with the site
 * id; unlike auth, it creates no challenge. Like the auth endpoint, it times every call and maps
 * failures to status codes instead of throwing.
 */
package uz.yt.eimzo.server.mobile.handler;

import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.logging.Level;
import java.util.logging.Logger;

import uz.yt.eimzo.server.mobile.exception.StorageBackendException;
import uz.yt.eimzo.server.mobile.json.SignJson;

public class MobileSignHandler extends AbstractMobileFrontendHandler {

    private final static Logger LOG = Logger.getLogger(MobileSignHandler.class.getName());

    /**
     * Both metrics register in the default registry when the handler is built, so a second
     * instance with the same names throws.
     */
    final Histogram requestProcessDurationHistogram
            = Histogram.build().name("mobile_sign_process_seconds").help("mobile_sign_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1.0, 2.5, 5.0, 7.5, 10.0, 12.5, 15.0, 17.5, 20.0, 25.0, 30.0).register();
    
    final Counter responseFailCounter
            = Counter.build().name("mobile_sign_fail_count").help("mobile_sign_fail_count").register();

    public MobileSignHandler() {
        super("/frontend/mobile/sign");
    }

    @Override
    @SuppressWarnings("FinallyDiscardsException")
    public Object doPost(HttpExchange he) throws Exception {
        final Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        SignJson resp = new SignJson();
        try {
            // Id generation is the only storage call here, so a StorageBackendException can come
            // only from this line.
            final String documentId = storageService.generateDocumentId();
            
            resp.setSiteId(getSiteId());
            resp.setDocumentId(documentId);
            
            resp.setStatus(STATUS_OK);
            
            LOG.log(Level.FINE, "sign: siteId: {0}, documentId: {1}", new Object[]{getSiteId(), documentId});

        } catch (StorageBackendException sbe) {
            // Storage failures report -1 with the raw message.
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "sign StorageBackendException: " + sbe.getMessage(), sbe);
            resp.setStatus(STATUS_ERROR_STORAGE_BACKEND);
            resp.setMessage(sbe.getMessage());
            
        } catch (Throwable t) {
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "sign Throwable: " + t.getMessage(), t);
            // Any other failure reports -9 with the formatted exception text.
            resp.setStatus(STATUS_ERROR_UNSPECIFIED);
            resp.setMessage(exceptionUtils.sprint(t));
            
        } finally {
            // Records the elapsed time on every path, including failures.
            timer.observeDuration();
        }

        return resp;
    }

}
