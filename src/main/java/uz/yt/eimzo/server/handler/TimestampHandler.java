package uz.yt.eimzo.server.handler;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

/**
 * Shares the timestamp histogram and fail counter between the pkcs7 and data handlers; static so
 * the metrics are registered once per JVM.
 */
public abstract class TimestampHandler extends AbstractHandler {

    /**
     * Buckets run from 1 ms to 30 s. A request slower than 30 s lands only in the +Inf bucket.
     */
    final static Histogram requestProcessDurationHistogram = Histogram.build()
            .name("timestamp_process_seconds")
            .help("timestamp_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5, 10, 12.5, 15, 17.5, 20, 25, 30)
            .register();

    /**
     * A second registration of the same name in the default registry fails, so this must stay
     * built once.
     */
    final static Counter responseFailCounter = Counter.build()
            .name("timestamp_fail_count")
            .help("timestamp_fail_count")
            .register();

    public TimestampHandler(String handlerPath) {
        super(handlerPath);
    }
}
