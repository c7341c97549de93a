/*
 * Starts the server against a VpnServer that requires TLS. The server is given a PKCS#12 client
 * key, its password and a JKS truststore from the PKI folder. The test checks that ping reports a
 * VPN key X500Name containing CN=Test Site.
 */
package uz.yt.eimzo.server;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.VpnServer;

public class VpnTlsTest {

    @BeforeClass
    public static void start() throws Exception {
        File keys = TestServer.startPki();
        int vpnPort = TestServer.freePort();
        VpnServer.start(keys, vpnPort, true);
        Properties config = new Properties();
        config.setProperty("vpn.connect.port", String.valueOf(vpnPort));
        // This setting takes the value yes, as tunnel.enabled does in TunnelTest.
        config.setProperty("vpn.tls.enabled", "yes");
        config.setProperty("vpn.key.file.path", new File(keys, "vpn-client.p12").getPath());
        config.setProperty("vpn.key.password", "12345678");
        config.setProperty("vpn.truststore.file.path", new File(keys, "vpn.jks").getPath());
        TestServer.start(config);
    }

    @Test
    public void pingsOverMutualTls() throws Exception {
        JsonObject pong = TestServer.get("/ping").json();
        assertTrue(pong.getAsJsonObject("vpnKeyInfo").get("X500Name").getAsString().contains("CN=Test Site"));
    }
}
