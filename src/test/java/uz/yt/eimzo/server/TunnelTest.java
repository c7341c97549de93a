/*
 * Checks the server's TLS tunnel. A client with an accepted certificate has its bytes relayed to a
 * numbered destination and back. A certificate outside the truststore is refused before anything
 * reaches a destination. Setup starts a local echo server on a daemon thread and points
 * destinations 0, 1 and 2 at it. It saves a second server certificate for destination 2 and starts
 * the server with tunnel settings on a free port. The echo thread counts each accepted connection
 * in echoed, which the refusal test compares before and after. /backend/tunnel/info answers the
 * connected clients as a JSON array, which clients() reads.
 */
package uz.yt.eimzo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PkiMaker;
import stubs.TunnelClient;

/**
 * tunnel.enabled=yes with destination 0 at a local echo server.
 */
public class TunnelTest {

    /**
     * Folder from startPki; its tunnel subfolder holds the client key and certificate, the server
     * certificates folder and the truststore that the settings point at.
     */
    static File keys;
    static int tunnelPort;
    /**
     * Atomic and static because the echo thread increments it while test threads read it.
     */
    static final AtomicInteger echoed = new AtomicInteger();

    @BeforeClass
    public static void start() throws Exception {
        keys = TestServer.startPki();
        ServerSocket echo = new ServerSocket(0);
        Thread echoThread = new Thread(() -> {
            // Serves one connection at a time: transferTo copies input back to output until the
            // client closes its side, then the socket closes and the next accept runs. Any
            // exception ends the loop and the thread.
            while (true) {
                try (Socket socket = echo.accept()) {
                    echoed.incrementAndGet();
                    socket.getInputStream().transferTo(socket.getOutputStream());
                } catch (Exception e) {
                    return;
                }
            }
        });
        // Daemon, so the endless accept loop does not keep the JVM alive after the tests.
        echoThread.setDaemon(true);
        echoThread.start();

        tunnelPort = TestServer.freePort();
        Properties config = TestServer.directConfig(keys);
        config.setProperty("tunnel.enabled", "yes");
        config.setProperty("tunnel.listen.ip", "127.0.0.1");
        config.setProperty("tunnel.listen.port", String.valueOf(tunnelPort));
        config.setProperty("tunnel.servers.dir", new File(keys, "tunnel/servers").getPath());
        config.setProperty("tunnel.truststore.file", new File(keys, "tunnel/truststore.jks").getPath());
        config.setProperty("tunnel.destination.0.host", "127.0.0.1");
        config.setProperty("tunnel.destination.0.port", String.valueOf(echo.getLocalPort()));
        // a second server certificate on the same curve; destinations 1 and 2 ask for one each by CN
        KeyPair second = PkiMaker.keyPair(false);
        PkiMaker.save(new File(keys, "tunnel/servers"), "second", PkiMaker.certificate("CN=Second Server", second.getPublic(),
                null, second.getPrivate(), PkiMaker.EC_SIGNATURE, false, null, null, null), second.getPrivate());
        // Destination 1 asks by CN for the Tunnel Server certificate and destination 2 for the one
        // just saved. Both reach the same echo port, so only the chosen certificate differs.
        for (String[] destination : new String[][]{{"1", "Tunnel Server"}, {"2", "Second Server"}}) {
            config.setProperty("tunnel.destination." + destination[0] + ".host", "127.0.0.1");
            config.setProperty("tunnel.destination." + destination[0] + ".port", String.valueOf(echo.getLocalPort()));
            config.setProperty("tunnel.destination." + destination[0] + ".certificate.cn", destination[1]);
        }
        TestServer.start(config);
    }

    static JsonArray clients() throws Exception {
        return new Gson().fromJson(TestServer.get("/backend/tunnel/info").body, JsonArray.class);
    }

    @Test
    public void relaysAnAuthorizedClientToItsDestination() throws Exception {
        File dir = new File(keys, "tunnel");
        X509Certificate certificate = PkiMaker.loadCertificate(dir, "client");
        PrivateKey key = PkiMaker.loadKey(dir, "client");
        // The last argument picks the destination; 0 has no certificate.cn setting.
        try (Socket tunnel = TunnelClient.connect(certificate, key, "127.0.0.1", tunnelPort, 0)) {
            OutputStream out = tunnel.getOutputStream();
            out.write("hello".getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = tunnel.getInputStream();
            // readNBytes blocks until all five echoed bytes arrive, so the round trip is complete
            // before the client list is read.
            assertEquals("hello", new String(in.readNBytes(5), StandardCharsets.UTF_8));

            // Takes this open connection to be the first listed client. Its serial is compared as
            // lowercase hex, the form BigInteger.toString(16) gives.
            JsonObject state = clients().get(0).getAsJsonObject();
            assertEquals("upstreaming", state.get("stateName").getAsString());
            assertEquals(certificate.getSerialNumber().toString(16), state.getAsJsonObject("authInfo").get("serialNumber").getAsString());
        }
        // the shared key comes from the key of the server certificate the destination's CN chose
        for (int destination = 1; destination <= 2; destination++) {
            try (Socket tunnel = TunnelClient.connect(certificate, key, "127.0.0.1", tunnelPort, destination)) {
                // Sends the destination number as a single byte and expects the same byte back,
                // e.g. destination 2 sends 0x02.
                tunnel.getOutputStream().write(destination);
                assertEquals(destination, tunnel.getInputStream().read());
            }
        }
        // A closed tunnel may stay listed for a while after its socket closes. The list is polled
        // every 100 ms for up to five seconds before the empty list is asserted.
        long until = System.currentTimeMillis() + 5000;
        while (clients().size() > 0 && System.currentTimeMillis() < until) {
            Thread.sleep(100);
        }
        assertEquals(0, clients().size());
    }

    @Test
    public void refusesAnUntrustedClient() throws Exception {
        int before = echoed.get();
        KeyPair stranger = PkiMaker.keyPair(false);
        X509Certificate certificate = PkiMaker.certificate("CN=Stranger", stranger.getPublic(), null, stranger.getPrivate(),
                PkiMaker.EC_SIGNATURE, false, null, null, null);
        // The handshake must fail with a message containing "not trusted". An unchanged echo count
        // then shows that no connection reached the destination.
        Exception refused = assertThrows(Exception.class,
                () -> TunnelClient.connect(certificate, stranger.getPrivate(), "127.0.0.1", tunnelPort, 0));
        assertTrue(refused.getMessage().contains("not trusted"));
        assertEquals(before, echoed.get());
    }
}
