/*
 * Starts one server with the log notifier and a metrics endpoint on a free port. It checks that a
 * challenge is issued with a 120 s lifetime and can be looked up by value with a remaining ttl in
 * (0, 120]. An unknown value must yield 404, and the challenge histogram must show up in the
 * Prometheus output.
 */
package uz.yt.eimzo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChallengeTest {

    static int metricsPort;

    @BeforeClass
    public static void start() throws Exception {
        metricsPort = TestServer.freePort();
        Properties config = new Properties();
        config.setProperty("notifier.connect.type", "log");
        config.setProperty("metrics.server.enabled", "true");
        config.setProperty("metrics.server.listen.port", String.valueOf(metricsPort));
        TestServer.start(config);
    }

    @Test
    public void issuesAndLooksUpChallenges() throws Exception {
        JsonObject issued = TestServer.get("/frontend/challenge").json();
        assertEquals(1, issued.get("status").getAsInt());
        assertEquals(120, issued.get("ttl").getAsInt());

        String value = issued.get("challenge").getAsString();
        JsonObject found = TestServer.get("/frontend/challenge/" + value).json();
        assertEquals(value, found.get("challenge").getAsString());
        // The lookup returns the remaining lifetime, which may already have dropped below the
        // issued 120.
        assertTrue(found.get("ttl").getAsInt() > 0 && found.get("ttl").getAsInt() <= 120);

        assertEquals(404, TestServer.get("/frontend/challenge/unknown").code);
    }

    @Test
    public void servesMetrics() throws Exception {
        TestServer.get("/frontend/challenge");
        // The metrics server listens on its own port, so a full URL is passed rather than a path
        // on the main server.
        TestServer.Response metrics = TestServer.get("http://127.0.0.1:" + metricsPort + "/metrics");
        assertEquals(200, metrics.code);
        assertTrue(metrics.body.contains("challenge_process_seconds_count"));
    }
}
