/*
 * Receives the signed result from the mobile client. A POST takes a document id, a Base64 PKCS#7
 * and a serial number as parameters and stores the PKCS#7 under that id, where the status handler
 * sees it and the backend authenticate handler later verifies it. A GET only echoes the X-Real-IP
 * header as a diagnostic. Failures are reported as fixed Russian user-facing messages rather than
 * numeric status codes.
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
import uz.yt.eimzo.server.mobile.json.UploadResultJson;

public class MobileUploadHandler extends AbstractMobileFrontendHandler {
    
    private final static Logger LOG = Logger.getLogger(MobileUploadHandler.class.getName());
    
    final Histogram requestProcessDurationHistogram
            = Histogram.build().name("mobile_upload_process_seconds").help("mobile_upload_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1.0, 2.5, 5.0, 7.5, 10.0, 12.5, 15.0, 17.5, 20.0, 25.0, 30.0).register();
    
    final Counter responseFailCounter
            = Counter.build().name("mobile_upload_fail_count").help("mobile_upload_fail_count").register();
    
    public MobileUploadHandler() {
        super("/frontend/mobile/upload");
    }
    
    @Override
    protected void init(HttpContext context) {
        // Same order as the status handler: base init first, then the shared filter is appended.
        super.init(context);
        context.getFilters().add(PARAMETER_FILTER);
    }
    
    @Override
    public Object doGet(HttpExchange he) throws Exception {
        final String realIP = he.getRequestHeaders().getFirst("X-Real-IP");
        // A missing header is shown as "(not set)" instead of null.
        return "e-imzo-server-mobile-api X-Real-IP: " + (realIP == null ? "(not set)" : realIP);
    }
    
    @Override
    @SuppressWarnings("FinallyDiscardsException")
    public Object doPost(HttpExchange he) throws Exception {
        final Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        
        // These parameter names use underscores, unlike the status endpoint's documentId.
        final String documentId = getParam(he, "document_id");
        final String pkcs7 = getParam(he, "pkcs7_b64");
        // The serial number is only logged; storage receives just the id and the PKCS#7.
        final String serialNumber = getParam(he, "serial_number");
        
        UploadResultJson resp = new UploadResultJson();
        try {
            LOG.log(Level.FINE, "status: siteId: {0}, documentId: {1}, serialNumber: {2}, pkcs7: {3}", new Object[]{getSiteId(), documentId, serialNumber, pkcs7}); // todo: curret User logging
            
            // Success sets nothing on the response, while every catch below sets a message, so a
            // reply without a message means the upload was stored.
            storageService.uploadPkcs7(documentId, pkcs7);
            
        } catch (NotFoundException nfe) {
            // An unknown id logs only its message, with no stack trace, and the user is told to
            // start over.
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "upload NotFoundException: {0}", nfe.getMessage());
            resp.setMessage("Идентификатор документа не найден в БД. Попробуйте заного.");
            
        } catch (StorageBackendException sbe) { // todo: handle exception and show message
            // A storage failure asks the user to try later and logs the stack trace.
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "upload StorageBackendException: " + sbe.getMessage(), sbe);
            resp.setMessage("Ошибка в БД. Попробуйте позже.");
            
        } catch (Throwable t) { // todo: handle exception and show message
            // Any other failure gets a generic service message and is also logged with its stack
            // trace.
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "upload Throwable: " + t.getMessage(), t);
            resp.setMessage("Ошибка сервиса. Попробуйте позже.");
            
        } finally {
            // Records the elapsed time on every path, including failures.
            timer.observeDuration();
        }
        
        return resp;
    }
    
}
