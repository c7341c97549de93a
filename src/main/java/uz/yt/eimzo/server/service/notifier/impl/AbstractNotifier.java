package uz.yt.eimzo.server.service.notifier.impl;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import uz.yt.eimzo.server.service.notifier.Notifier;

/**
 * Holds the notifier metrics; static so they are registered once per JVM whichever notifier is
 * bound.
 */
public abstract class AbstractNotifier implements Notifier {

    /**
     * Protected so subclasses in other packages can time calls. EventNotifier observes every
     * publish attempt here, failed ones included.
     */
    protected final static Histogram requestProcessDurationHistogram = Histogram.build()
            .name("notifier_process_seconds")
            .help("notifier_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5, 10, 12.5, 15, 17.5, 20, 25, 30)
            .register();

    /**
     * Raised once per failed publish, whatever the back end and the cause.
     */
    protected final static Counter responseFailCounter = Counter.build()
            .name("notifier_fail_count")
            .help("notifier_fail_count")
            .register();
}
