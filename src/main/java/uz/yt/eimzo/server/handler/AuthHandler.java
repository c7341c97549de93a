/*
 * POST /backend/auth checks a Base64 PKCS#7 login message through AuthService. On status 1 it
 * reports the signer's serial and name to the Notifier, with the client IP and host, and returns
 * the certificate info. Otherwise it returns the service's status and message. Each call is timed
 * in a histogram, and failures are counted before being rethrown.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.eimzo.server.json.AuthJsonResponse;
import uz.yt.eimzo.server.json.SubjectCertificateInfoJson;
import uz.yt.eimzo.server.service.auth.AuthResult;
import uz.yt.eimzo.server.service.auth.AuthService;
import uz.yt.eimzo.server.service.auth.SubjectCertificateInfo;
import uz.yt.eimzo.server.service.notifier.Notifier;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.IPv4Validator;

public class AuthHandler extends AbstractHandler {

    private final static Logger LOG = Logger.getLogger(AuthHandler.class.getName());

    @Inject
    Notifier notifier;

    @Inject
    AuthService authService;

    @Inject
    DtoConverter dtoConverter;

    @Inject
    IPv4Validator iPv4Validator;

    /**
     * Registered in the default registry when the handler is built; a second instance would fail
     * on the duplicate name.
     */
    final Histogram requestProcessDurationHistogram = Histogram.build().name("auth_process_seconds")
            .help("auth_process_seconds").buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5,
                    10, 12.5, 15, 17.5, 20, 25, 30)
            .register();

    final Counter responseFailCounter = Counter.build().name("auth_fail_count").help("auth_fail_count").register();

    public AuthHandler() {
        super("/backend/auth");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        try {
            // The client address comes from the X-Real-IP header and must pass IPv4 validation,
            // otherwise the request is rejected with 400.
            String realIP = he.getRequestHeaders().getFirst("X-Real-IP");
            if (!iPv4Validator.isValid(realIP)) {
                throw new IllegalArgumentException("X-Real-IP header value is not valid ip address");
            }
            // Host is required, non-empty and at most 253 characters.
            String host = he.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty() || host.length() > 253) {
                throw new IllegalArgumentException("Host header value is empty or invalid");
            }
            String realHost = he.getRequestHeaders().getFirst("X-Real-Host");
            // A non-empty X-Real-Host shorter than 253 characters replaces Host for the
            // notification.
            if (realHost != null && !realHost.isEmpty() && realHost.length() < 253) {
                host = realHost;
            }
            byte[] body = readBody(he);
            // Invalid Base64 throws a DecoderException, which AbstractHandler maps to 400.
            byte[] pkcs7cms = Base64.decode(body);
            AuthResult result = authService.auth(pkcs7cms);
            if (result.getStatus() == 1) {
                // notify about the successful authentication
                SubjectCertificateInfo sci = result.getSubjectCertificateInfo();
                // The serial number is sent as lowercase hex, e.g. 255 becomes "ff".
                notifier.sendAuth(realIP, host, sci.getSerialNumber().toString(16), sci.getX500Name());

                // return AuthResponse
                SubjectCertificateInfoJson scij = dtoConverter.convert(sci);
                return new AuthJsonResponse(scij);
            } else {
                // A non-success status is still sent as a 200 JSON body carrying the status and
                // message.
                return new AuthJsonResponse(result.getStatus(), result.getMessage());
            }
        } catch (Throwable t) {
            // Counts every exception, then rethrows it so that handle() picks the status.
            responseFailCounter.inc();
            throw t;
        } finally {
            timer.observeDuration();
        }
    }
}
