package uz.yt.eimzo.server.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;

import uz.yt.eimzo.server.TestServer;

/**
 * Shared steps of the notifier tests: a ping, and a sign-in whose auth event the test reads back.
 */
public class NotifierTests {

    public static void pingAnswersServerTime() throws Exception {
        TestServer.Response pong = TestServer.get("/ping");
        // 200 means the notifier answered the ping.
        assertEquals(200, pong.code);
        assertFalse(pong.json().get("serverDateTime").getAsString().isEmpty());
    }

    /**
     * Signs in as user1 and answers the certificate serial the auth event must carry.
     */
    public static String signIn(File keys) throws Exception {
        String challenge = TestServer.get("/frontend/challenge").json().get("challenge").getAsString();
        JsonObject answer = TestServer.postFrom("/backend/auth", TestServer.sign(keys, "user1", challenge, true)).json();
        // 1 is the success status; the serial is read only after it.
        assertEquals(1, answer.get("status").getAsInt());
        return answer.getAsJsonObject("subjectCertificateInfo").get("serialNumber").getAsString();
    }

    public static void assertAuthEvent(String json, String serialNumber) {
        JsonObject event = new Gson().fromJson(json, JsonObject.class);
        assertEquals("auth", event.get("type").getAsString());
        // realIP comes from the X-Real-IP header that postFrom sends.
        assertEquals("10.0.0.1", event.getAsJsonObject("userInfo").get("realIP").getAsString());
        assertEquals(serialNumber, event.getAsJsonObject("userInfo").get("serialNumber").getAsString());
    }
}
