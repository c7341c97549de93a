package uz.yt.eimzo.server.service.notifier.log;

import java.util.logging.Logger;

import uz.yt.eimzo.server.service.notifier.impl.EventNotifier;

/**
 * Writes each event as one java.util.logging line; the log is always reachable.
 */
public class LogNotifier extends EventNotifier {

    private final static Logger LOG = Logger.getLogger(LogNotifier.class.getName());

    public LogNotifier() {
        LOG.info("Using LogNotifier");
    }

    @Override
    protected void publish(String json) {
        // One INFO line per event. A logger level above INFO drops events without any error.
        LOG.info(json);
    }

    @Override
    protected void checkReachable() {
    }
}
