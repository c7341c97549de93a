/*
 * Verifies a Base64 attached PKCS#7 posted to /backend/pkcs7/verify/attached and returns the
 * result through the inherited convert method.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Histogram;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.eimzo.server.service.pkcs7.Pkcs7Service;
import uz.yt.eimzo.server.service.pkcs7.VerifyResult;

public class Pkcs7VerifyAttachedHandler extends Pkcs7VerifyHandler {
    @Inject
    Pkcs7Service pkcs7Service;

    public Pkcs7VerifyAttachedHandler() {
        super("/backend/pkcs7/verify/attached");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        // The histogram and counter are the static ones from Pkcs7VerifyHandler, so attached and
        // detached verification feed the same metrics.
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        try {
            byte[] body = readBody(he);
            byte[] pkcs7cms = Base64.decode(body);

            VerifyResult result = pkcs7Service.verifyAttached(pkcs7cms);

            return convert(result);
        } catch (Throwable t) {
            responseFailCounter.inc();
            throw t;
        } finally {
            timer.observeDuration();
        }
    }
}
