/*
 * Starts the server with vpn.connect.port on a free port where nothing listens. Checks that ping
 * answers 503 and that a correctly signed sign-in answers status -1 rather than success.
 */
package uz.yt.eimzo.server;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The VPN server does not answer: nothing listens on its port.
 */
public class VpnDownTest {

    static File keys;

    @BeforeClass
    public static void start() throws Exception {
        keys = TestServer.startPki();
        Properties config = new Properties();
        config.setProperty("vpn.connect.port", String.valueOf(TestServer.freePort()));
        // A five-second timeout keeps the failing sign-in request short.
        config.setProperty("csp.connect.timeout.sec", "5");
        config.setProperty("tsp.jks.file.path", new File(keys, "truststore.jks").getPath());
        TestServer.start(config);
    }

    @Test
    public void failsInsteadOfSucceedingSilently() throws Exception {
        assertEquals(503, TestServer.get("/ping").code);

        String challenge = TestServer.get("/frontend/challenge").json().get("challenge").getAsString();
        assertEquals(-1, TestServer.postFrom("/backend/auth", TestServer.sign(keys, "user1", challenge, true)).json().get("status").getAsInt());
    }
}
