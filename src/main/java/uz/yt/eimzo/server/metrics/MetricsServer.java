package uz.yt.eimzo.server.metrics;

import io.prometheus.client.CollectorRegistry;
import io.prometheus.client.exporter.HTTPServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Serves the registry's metrics in Prometheus text format on its own address.
 */
public class MetricsServer {

    private final HTTPServer httpServer;

    public MetricsServer(InetSocketAddress listenAddress, CollectorRegistry registry) throws IOException {
        // The exporter starts listening here and answers /metrics. A port already in use makes
        // this throw IOException.
        httpServer = new HTTPServer(listenAddress, registry);
    }

    public void stop() {
        httpServer.close();
    }
}
