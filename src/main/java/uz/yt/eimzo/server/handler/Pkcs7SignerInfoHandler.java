/*
 * Returns signer details of a Base64 PKCS#7 posted to /backend/pkcs7/info, with Prometheus timing
 * and failure metrics. The service extracts one Pkcs7SignerInfo per signer, each is converted by
 * DtoConverter into a view object, and the list is wrapped in a JSON response.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.eimzo.server.json.Pkcs7InfoJsonResponse;
import uz.yt.eimzo.server.service.pkcs7.Pkcs7Service;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.Pkcs7SignerInfoViewEx;

public class Pkcs7SignerInfoHandler extends AbstractHandler {

    @Inject
    Pkcs7Service pkcs7Service;

    @Inject
    DtoConverter dtoConverter;

    /**
     * Buckets run from 1 ms to 30 s, since observed durations are in seconds. Being static and
     * registered at class load, this histogram is shared by every instance.
     */
    final static Histogram requestProcessDurationHistogram = Histogram.build()
            .name("pkcs7_info_process_seconds")
            .help("pkcs7_info_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5, 10, 12.5, 15, 17.5, 20, 25, 30)
            .register();

    /**
     * Registered once at class load; incremented for any Throwable leaving doPost.
     */
    final static Counter responseFailCounter = Counter.build()
            .name("pkcs7_info_fail_count")
            .help("pkcs7_info_fail_count")
            .register();


    public Pkcs7SignerInfoHandler() {
        super("/backend/pkcs7/info");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        // The timer starts before the body is read, so read and decode time are included. The
        // catch counts the failure and rethrows it unchanged, and finally records the duration for
        // both successful and failed requests.
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        try {
            byte[] body = readBody(he);
            // Unlike the join and verify-detached endpoints, the whole body is one Base64 value
            // with no "|" separator.
            byte[] pkcs7cms = Base64.decode(body);

            List<Pkcs7SignerInfo> result = pkcs7Service.getSignerInfo(pkcs7cms);
            List<Pkcs7SignerInfoViewEx> jrl = new LinkedList<>();
            for (Pkcs7SignerInfo si : result) {
                jrl.add(dtoConverter.convert(si));
            }

            return new Pkcs7InfoJsonResponse(jrl);
        } catch (Throwable t) {
            responseFailCounter.inc();
            throw t;
        } finally {
            timer.observeDuration();
        }
    }
}
