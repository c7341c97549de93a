/*
 * Runs the mobile sign-in and document-signing flows end to end against a server using Redis for
 * the challenge cache and mobile storage. A flow starts at /frontend/mobile/auth or /sign, which
 * returns a documentId. The signature is posted to /upload, /status reports progress, and the
 * backend reads the result through /authenticate or /verify. The tests also check error status
 * codes. They kill the server's Redis connections to see them replaced, and confirm that a
 * consumed challenge leaves Redis.
 */
package uz.yt.eimzo.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.inject.Guice;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.params.ClientKillParams;

import uz.yt.eimzo.server.mobile.exception.NotFoundException;
import uz.yt.eimzo.server.mobile.service.storage.StorageService;
import uz.yt.eimzo.server.module.AppModule;

/**
 * The mobile flows (mobile.siteId set) and the challenge cache, against the Redis of this machine.
 */
public class MobileJobsTest {

    static File keys;

    @BeforeClass
    public static void start() throws Exception {
        keys = TestServer.startPki();
        Properties config = TestServer.directConfig(keys);
        config.setProperty("mobile.siteId", "0001");
        config.setProperty("cache.type", "redis");
        // one connection a pool, so that a connection lost to a stale one leaves the pool empty
        config.setProperty("cache.redis.pool.max.total", "1");
        config.setProperty("mobile.storage.redis.pool.max.total", "1");
        TestServer.start(config);
    }

    /**
     * Builds an url-encoded body from alternating name and value arguments. Only values are
     * encoded, so form("a", "x y") gives "a=x+y"; an odd argument count fails with
     * ArrayIndexOutOfBoundsException.
     */
    static String form(String... pairs) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        return body.toString();
    }

    static JsonObject upload(String documentId, String pkcs7) throws Exception {
        // The upload names its fields with underscores (document_id, pkcs7_b64), while status and
        // verify use camelCase documentId.
        return TestServer.post("/frontend/mobile/upload", form("document_id", documentId, "pkcs7_b64", pkcs7, "serial_number", "1")).json();
    }

    static int status(String documentId) throws Exception {
        return TestServer.post("/frontend/mobile/status", form("documentId", documentId)).json().get("status").getAsInt();
    }

    static JsonObject authenticate(String documentId) throws Exception {
        return TestServer.request("GET", "/backend/mobile/authenticate/" + documentId, null, Map.of("X-Real-IP", "10.0.0.1")).json();
    }

    static JsonObject verify(String documentId, String document) throws Exception {
        // The document travels as Base64 of its UTF-8 bytes next to the documentId.
        return TestServer.request("POST", "/backend/mobile/verify",
                form("documentId", documentId, "document", Base64.toBase64String(document.getBytes(StandardCharsets.UTF_8))),
                Map.of("X-Real-IP", "10.0.0.1")).json();
    }

    @Test
    public void signsInFromThePhone() throws Exception {
        JsonObject auth = TestServer.post("/frontend/mobile/auth", "").json();
        assertEquals("0001", auth.get("siteId").getAsString());
        String documentId = auth.get("documentId").getAsString();
        // A fresh document reports 2 until a signature is uploaded, then 1.
        assertEquals(2, status(documentId));

        // Signs the challenge text from the auth answer (field spelled challange); false makes a
        // detached signature, as the make-attached test in SignatureJobsTest relies on.
        JsonObject uploaded = upload(documentId, TestServer.sign(keys, "user1", auth.get("challange").getAsString(), false));
        // An empty message means the upload was accepted.
        assertEquals("", uploaded.get("message").getAsString());
        assertEquals(1, status(documentId));

        JsonObject answer = authenticate(documentId);
        assertEquals(1, answer.get("status").getAsInt());
        assertEquals("User One", answer.getAsJsonObject("subjectCertificateInfo").getAsJsonObject("subjectName").get("CN").getAsString());
    }

    @Test
    public void signsADocumentFromThePhone() throws Exception {
        String documentId = TestServer.post("/frontend/mobile/sign", "").json().get("documentId").getAsString();
        // Verifying before anything is uploaded answers -4.
        assertEquals(-4, verify(documentId, "contract").get("status").getAsInt());

        upload(documentId, TestServer.sign(keys, "user2", "contract", false));
        JsonObject answer = verify(documentId, "contract");
        assertEquals(1, answer.get("status").getAsInt());
        // A timestampedTime comes back although the uploaded signature carried no timestamp token.
        assertNotNull(answer.getAsJsonObject("verificationInfo").get("timestampedTime"));
        CMSSignedData attached = new CMSSignedData(Base64.decode(answer.get("pkcs7Attached").getAsString()));
        // The attached signature's content is the document passed to verify.
        assertEquals("contract", new String((byte[]) attached.getSignedContent().getContent(), StandardCharsets.UTF_8));

        // the record was fetched and deleted
        assertEquals(-2, verify(documentId, "contract").get("status").getAsInt());
    }

    @Test
    public void answersTheMobileErrorPaths() throws Exception {
        // No flow issued 00000000, so authenticate and status answer -2 and the upload returns a
        // non-empty message.
        assertEquals(-2, authenticate("00000000").get("status").getAsInt());
        assertEquals(-2, status("00000000"));
        assertFalse(upload("00000000", "MA==").get("message").getAsString().isEmpty());

        JsonObject auth = TestServer.post("/frontend/mobile/auth", "").json();
        String documentId = auth.get("documentId").getAsString();
        upload(documentId, TestServer.sign(keys, "user1", "other bytes", false));
        // Uploading a signature over bytes other than the issued challenge makes authenticate
        // answer -5.
        assertEquals(-5, authenticate(documentId).get("status").getAsInt());

        // With only document_id and the other form fields missing, the upload is refused with HTTP
        // 400 instead of a JSON status.
        assertEquals(400, TestServer.request("POST", "/frontend/mobile/upload", form("document_id", documentId), Map.of()).code);
        assertTrue(TestServer.get("/frontend/mobile/upload").body.contains("X-Real-IP"));

        StorageService storage = Guice.createInjector(new AppModule(new Properties())).getInstance(StorageService.class);
        // A storage service from a separate injector with empty Properties also refuses an unknown
        // documentId with NotFoundException.
        assertThrows(NotFoundException.class, () -> storage.generateChallenge("00000000"));
    }

    /**
     * The 30 s timeout makes a hang on a dead pooled connection fail the test instead of blocking
     * the run.
     */
    @Test(timeout = 30000)
    public void replacesStaleRedisConnections() throws Exception {
        // Both pools first take a connection, so each holds one to kill.
        TestServer.get("/frontend/challenge");
        TestServer.post("/frontend/mobile/auth", "");
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            // Redis closes the connections the server's pools hold
            for (String client : jedis.clientList().split("\n")) {
                // Each CLIENT LIST line starts "id=<n> ", so substring(3, first space) turns
                // "id=42 addr=..." into "42". Only connections named e-imzo-server are killed.
                if (client.contains(" name=e-imzo-server")) {
                    jedis.clientKill(ClientKillParams.clientKillParams().id(client.substring(3, client.indexOf(' '))));
                }
            }
        }
        // With a pool of one, success here shows the dead connection was replaced.
        assertEquals(1, TestServer.get("/frontend/challenge").json().get("status").getAsInt());
        assertEquals(1, TestServer.post("/frontend/mobile/auth", "").json().get("status").getAsInt());
    }

    @Test
    public void keepsChallengesInRedis() throws Exception {
        String challenge = TestServer.get("/frontend/challenge").json().get("challenge").getAsString();
        try (Jedis jedis = new Jedis("127.0.0.1", 6379)) {
            // The challenge value is itself the Redis key, stored with an expiry.
            assertTrue(jedis.ttl(challenge) > 0);
            assertEquals(challenge, TestServer.get("/frontend/challenge/" + challenge).json().get("challenge").getAsString());

            assertEquals(1, TestServer.postFrom("/backend/auth", TestServer.sign(keys, "user1", challenge, true)).json().get("status").getAsInt());
            // A successful sign-in deletes the challenge key, so the same challenge can't sign in
            // twice.
            assertFalse(jedis.exists(challenge));
        }
    }
}
