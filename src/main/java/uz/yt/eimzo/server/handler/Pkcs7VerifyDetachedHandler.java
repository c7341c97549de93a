/*
 * Verifies a detached signature posted to /backend/pkcs7/verify/detached as "content|signature",
 * each part Base64. It reuses the shared verify metrics and the inherited convert method for the
 * response.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Histogram;

import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.eimzo.server.service.pkcs7.Pkcs7Service;
import uz.yt.eimzo.server.service.pkcs7.VerifyResult;

public class Pkcs7VerifyDetachedHandler extends Pkcs7VerifyHandler {

    @Inject
    Pkcs7Service pkcs7Service;

    public Pkcs7VerifyDetachedHandler() {
        super("/backend/pkcs7/verify/detached");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        try {
            byte[] body = readBody(he);
            String data64 = new String(body);

            // Splitting happens inside the try, so a malformed body still increments the fail
            // counter and has its duration observed.
            String[] parts = data64.split(Pattern.quote("|"));
            if (parts.length != 2)
                throw new IllegalArgumentException("splitted base64 string is not valid");

            byte[] data = Base64.decode(parts[0]);
            byte[] pkcs7cms = Base64.decode(parts[1]);

            // Content is passed first, then the signature, matching the order of the parts in the
            // request body.
            VerifyResult result = pkcs7Service.verifyDetached(
                    data,
                    pkcs7cms
            );

            return convert(result);
        } catch (Throwable t) {
            responseFailCounter.inc();
            throw t;
        } finally {
            timer.observeDuration();
        }
    }
}
