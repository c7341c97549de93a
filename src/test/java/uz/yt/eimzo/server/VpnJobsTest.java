/*
 * Runs the server with only the VPN port and the TSA truststore set, leaving every other setting
 * at its default. It runs against a gRPC server that VpnServer.start opens without TLS. It checks
 * ping, sign-in notification, revocation status, timestamping and verification through that
 * server. The vpn object's events hold strings, which the tests search for the certificate serial
 * the server returned. The last test builds only the TimeStampTokenProvider from AppModule and
 * points it at its own TSAProxy service, which answers with a rejection.
 */
package uz.yt.eimzo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.inject.Guice;
import com.google.protobuf.ByteString;

import io.grpc.Grpc;
import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.tsp.TimeStampResp;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.VpnServer;
import uz.yt.cams.pki.exception.PKIFailureException;
import uz.yt.cams.pki.provider.TimeStampTokenProvider;
import uz.yt.eimzo.grpc.tsaproxy.TSAProxyGrpc;
import uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest;
import uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse;
import uz.yt.eimzo.server.module.AppModule;

/**
 * The default settings: certificate status, timestamps and events go through the VPN server's
 * gRPC channel (its stand-in, in plaintext).
 */
public class VpnJobsTest {

    static File keys;
    /**
     * Tests match its event strings by prefix, such as SendAuth or SendSign, and by serial.
     */
    static VpnServer vpn;

    @BeforeClass
    public static void start() throws Exception {
        keys = TestServer.startPki();
        int vpnPort = TestServer.freePort();
        vpn = VpnServer.start(keys, vpnPort, false);
        Properties config = new Properties();
        config.setProperty("vpn.connect.port", String.valueOf(vpnPort));
        config.setProperty("tsp.jks.file.path", new File(keys, "truststore.jks").getPath());
        TestServer.start(config);
    }

    @Test
    public void pingsTheVpnServer() throws Exception {
        JsonObject pong = TestServer.get("/ping").json();
        // The request comes from loopback, so yourIP is 127.0.0.1.
        assertEquals("127.0.0.1", pong.get("yourIP").getAsString());
        assertFalse(pong.get("serverDateTime").getAsString().isEmpty());
    }

    @Test
    public void notifiesSignInsAndChecksStatusThroughTheVpn() throws Exception {
        String challenge = TestServer.get("/frontend/challenge").json().get("challenge").getAsString();
        JsonObject answer = TestServer.postFrom("/backend/auth", TestServer.sign(keys, "user1", challenge, true)).json();
        assertEquals(1, answer.get("status").getAsInt());
        String serial = answer.getAsJsonObject("subjectCertificateInfo").get("serialNumber").getAsString();
        // The serial from the auth answer must appear in a SendAuth event, which ties the
        // notification to this sign-in.
        assertTrue(vpn.events.stream().anyMatch(e -> e.startsWith("SendAuth") && e.contains(serial)));

        // the revoked user's status comes from the OCSP responder through the proxy
        challenge = TestServer.get("/frontend/challenge").json().get("challenge").getAsString();
        // Same flow as above but with the revoked user's key; the answer's status is -12 instead
        // of 1.
        assertEquals(-12, TestServer.postFrom("/backend/auth", TestServer.sign(keys, "revoked", challenge, true)).json().get("status").getAsInt());
    }

    @Test
    public void timestampsAndVerifiesThroughTheVpn() throws Exception {
        // Sends user2's attached signature over "document". The answer carries the stamped PKCS#7
        // as pkcs7b64 and lists the stamped signers.
        JsonObject stamped = TestServer.postFrom("/frontend/timestamp/pkcs7", TestServer.sign(keys, "user2", "document", true)).json();
        String serial = stamped.getAsJsonArray("timestampedSignerList").get(0).getAsJsonObject().get("serialNumber").getAsString();
        assertTrue(vpn.events.stream().anyMatch(e -> e.startsWith("SendSign") && e.contains(serial)));

        // Plain post without X-Real-IP; the stamped PKCS#7 is posted back as the Base64 text it
        // was returned as.
        JsonObject verified = TestServer.post("/backend/pkcs7/verify/attached", stamped.get("pkcs7b64").getAsString()).json();
        assertEquals(1, verified.get("status").getAsInt());
    }

    @Test
    public void failsWhenTheTsaRefusesWithoutAFailureCode() throws Exception {
        // A DER-encoded TimeStampResp whose status is rejection, with neither a failInfo nor a
        // token.
        byte[] refusal = new TimeStampResp(new PKIStatusInfo(PKIStatus.rejection), null).getEncoded();
        Server proxy = Grpc.newServerBuilderForPort(0, InsecureServerCredentials.create()).addService(new TSAProxyGrpc.TSAProxyImplBase() {
            @Override
            public void getTimestamp(TimestampInfoRequest request, StreamObserver<TimestampInfoResponse> responseObserver) {
                responseObserver.onNext(TimestampInfoResponse.newBuilder().setResponse(ByteString.copyFrom(refusal)).build());
                responseObserver.onCompleted();
            }
        }).build().start();
        Properties config = new Properties();
        config.setProperty("vpn.connect.port", String.valueOf(proxy.getPort()));
        // Only the injector is built from this config, so no HTTP server starts; the provider
        // reaches the local proxy through vpn.connect.port.
        TimeStampTokenProvider provider = Guice.createInjector(new AppModule(config)).getInstance(TimeStampTokenProvider.class);
        assertThrows(PKIFailureException.class, () -> provider.get("data".getBytes(StandardCharsets.UTF_8)));
        proxy.shutdownNow();
    }
}
