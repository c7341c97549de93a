/*
 * Turns auth and sign notifications into ordered event maps and serializes them with the injected
 * Gson. The JSON goes to a subclass's publish, and each attempt is timed in the shared histogram.
 * Any Throwable from serializing or publishing bumps the fail counter and is rethrown wrapped in
 * NotifierUnavailableException. ping only asks the subclass to check reachability, then returns
 * the local clock time.
 */
package uz.yt.eimzo.server.service.notifier.impl;

import com.google.gson.Gson;
import com.google.inject.Inject;

import io.prometheus.client.Histogram;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import uz.yt.eimzo.server.service.notifier.Pong;

/**
 * Publishes auth and sign events as JSON with the content of VpnNotifier's AuthInfoRequest and
 * SignInfoRequest: type, id, time and userInfo (realIP, host, serialNumber, x500Name), plus
 * signingTime and messageDigest for a signing.
 */
public abstract class EventNotifier extends AbstractNotifier {

    @Inject
    protected Gson gson;

    /**
     * Sends one event's JSON to the back end.
     */
    protected abstract void publish(String json) throws Exception;

    /**
     * Throws when the back end can't be reached.
     */
    protected abstract void checkReachable() throws Exception;

    @Override
    public Pong ping() throws Exception {
        checkReachable();
        Pong pong = new Pong();
        pong.setServerDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return pong;
    }

    @Override
    public void sendAuth(String realIP, String host, String serialNumber, String x500Name) throws Exception {
        send(event("auth", realIP, host, serialNumber, x500Name));
    }

    @Override
    public void sendSign(String realIP, String host, String serialNumber, String x500Name, String signingTime,
                         String messageDigest) throws Exception {
        Map<String, Object> event = event("sign", realIP, host, serialNumber, x500Name);
        // The sign event is the auth map with two keys appended, so in the LinkedHashMap they
        // serialize after userInfo.
        event.put("signingTime", signingTime);
        event.put("messageDigest", messageDigest);
        send(event);
    }

    private Map<String, Object> event(String type, String realIP, String host, String serialNumber, String x500Name) {
        Map<String, String> userInfo = new LinkedHashMap<>();
        userInfo.put("realIP", realIP);
        userInfo.put("host", host);
        userInfo.put("serialNumber", serialNumber);
        userInfo.put("x500Name", x500Name);

        Map<String, Object> event = new LinkedHashMap<>();
        event.put("type", type);
        // A fresh random UUID per event, so two identical notifications still get distinct ids.
        event.put("id", UUID.randomUUID().toString());
        // Local server time to the second, with no zone in the text; a new SimpleDateFormat each
        // call, since that class is not thread-safe.
        event.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        event.put("userInfo", userInfo);
        return event;
    }

    private void send(Map<String, Object> event) throws NotifierUnavailableException {
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        try {
            publish(gson.toJson(event));
        } catch (Throwable t) {
            responseFailCounter.inc();
            throw new NotifierUnavailableException(t.getMessage(), t);
        } finally {
            // Runs on failure too, so failed attempts are also recorded in the duration histogram.
            timer.observeDuration();
        }
    }
}
