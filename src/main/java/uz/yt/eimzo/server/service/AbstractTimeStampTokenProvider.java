package uz.yt.eimzo.server.service;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import uz.yt.cams.pki.provider.TimeStampTokenProvider;

/**
 * Holds the timestamp token metrics shared by the direct and the VPN token providers; static so
 * they are registered once per JVM.
 */
public abstract class AbstractTimeStampTokenProvider implements TimeStampTokenProvider {

    /**
     * Buckets run from 1 ms to 30 s. Direct and VPN token requests share this unlabelled series.
     */
    final static Histogram requestProcessDurationHistogram = Histogram.build()
            .name("tstp_process_seconds")
            .help("tstp_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1, 2.5, 5, 7.5, 10, 12.5, 15, 17.5, 20, 25, 30)
            .register();

    /**
     * Counts failed token requests from either provider together. No label separates them.
     */
    final static Counter responseFailCounter = Counter.build()
            .name("tstp_fail_count")
            .help("tstp_fail_count")
            .register();
}
