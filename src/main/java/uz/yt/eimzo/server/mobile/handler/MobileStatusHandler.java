/*
 * Lets the client poll whether a PKCS#7 has been uploaded for a document id. It answers 1 once
 * storage has it, 2 while it does not, and error codes when the id is unknown or storage fails.
 * The id is read as a request parameter, so init adds the shared parameter filter to this
 * handler's context.
 */
package uz.yt.eimzo.server.mobile.handler;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.logging.Level;
import java.util.logging.Logger;

import uz.yt.eimzo.server.mobile.exception.NotFoundException;
import uz.yt.eimzo.server.mobile.exception.StorageBackendException;
import uz.yt.eimzo.server.mobile.json.StatusJson;

public class MobileStatusHandler extends AbstractMobileFrontendHandler {
    
    private final static Logger LOG = Logger.getLogger(MobileStatusHandler.class.getName());
    
    final Histogram requestProcessDurationHistogram
            = Histogram.build().name("mobile_status_process_seconds").help("mobile_status_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1.0, 2.5, 5.0, 7.5, 10.0, 12.5, 15.0, 17.5, 20.0, 25.0, 30.0).register();
    
    final Counter responseFailCounter
            = Counter.build().name("mobile_status_fail_count").help("mobile_status_fail_count").register();
    
    public MobileStatusHandler() {
        super("/frontend/mobile/status");
    }
    
    @Override
    protected void init(HttpContext context) {
        // The base init runs first so its setup is in place, then the shared filter is appended
        // after any filters already on the context.
        super.init(context);
        context.getFilters().add(PARAMETER_FILTER);
    }
    
    @Override
    @SuppressWarnings("FinallyDiscardsException")
    public Object doPost(HttpExchange he) throws Exception {
        final Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        
        // This is read outside the try, so a failure here propagates to the caller without being
        // timed or counted.
        final String documentId = getParam(he, "documentId");
        
        StatusJson resp = new StatusJson();
        try {
            final boolean uploaded = storageService.isPkcs7Uploaded(documentId);
            // A document that is not yet uploaded is not a failure: it gives status 2 and leaves
            // the fail counter alone.
            resp.setStatus(uploaded ? STATUS_OK : STATUS_NOT_UPLOADED);
            
            LOG.log(Level.FINE, "status: siteId: {0}, documentId: {1}, uploaded: {2}", new Object[]{getSiteId(), documentId, uploaded}); // todo: curret User logging
            
        } catch (NotFoundException nfe) {
            // An unknown id gives -2 and is counted but not logged.
            responseFailCounter.inc();
            resp.setStatus(STATUS_ERROR_NOT_FOUND);
            resp.setMessage(nfe.getMessage());
            
        } catch (StorageBackendException sbe) { // todo: handle Db exception (internal server error) = transient error
            // Storage failures give -1 with the raw message, and are logged with their stack
            // trace.
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "status StorageBackendException: " + sbe.getMessage(), sbe);
            resp.setStatus(STATUS_ERROR_STORAGE_BACKEND);
            resp.setMessage(sbe.getMessage());
            
        } catch (Throwable t) { // todo: handle  other exception
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "status Throwable: " + t.getMessage(), t);
            // Any other failure gives -9 with the formatted exception text.
            resp.setStatus(STATUS_ERROR_UNSPECIFIED);
            resp.setMessage(exceptionUtils.sprint(t));
            
        } finally {
            // Records the elapsed time on every path, including failures.
            timer.observeDuration();
        }
        
        return resp;
    }
    
}
