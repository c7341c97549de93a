/*
 * Timestamps raw data: a Base64 POST body on /frontend/timestamp/data is decoded, passed to the
 * Timestamper, and the returned token is sent back Base64-encoded in a JSON response. Timing and
 * failure metrics come from the TimestampHandler superclass.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Histogram;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.eimzo.server.json.TimestampDataJsonResponse;
import uz.yt.eimzo.server.service.notifier.Notifier;
import uz.yt.eimzo.server.service.timestamper.Timestamper;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.IPv4Validator;

/**
 * This handler gets data and returns a timestamp token for it
 */
public class TimestampDataHandler extends TimestampHandler {

    @Inject
    Notifier notifier;

    @Inject
    Timestamper timestamper;

    @Inject
    DtoConverter dtoConverter;

    @Inject
    IPv4Validator iPv4Validator;

    public TimestampDataHandler() {
        super("/frontend/timestamp/data");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        // The histogram and counter are inherited statics, so this endpoint shares its metrics
        // with the PKCS#7 timestamp endpoint.
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        try {
            //read input base64
            byte[] body = readBody(he);
            byte[] data = Base64.decode(body);

            //timestamp data
            byte[] tst = this.timestamper.timestampData(data);
            String tstb64 = Base64.toBase64String(tst);

            return new TimestampDataJsonResponse(tstb64);
        } catch (Throwable t) {
            responseFailCounter.inc();
            throw t;
        } finally {
            timer.observeDuration();
        }
    }

}
