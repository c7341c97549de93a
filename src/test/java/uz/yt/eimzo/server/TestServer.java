/*
 * Boots the server under test inside this JVM and gives tests HTTP helpers to call it the way its
 * clients do. startPki builds key material in a temporary folder, serves it on a free port and
 * records pkiUrl. directConfig reads pkiUrl, so startPki must run first. start writes the given
 * properties to a file with listen.port added, runs Application.main on that file and records
 * baseUrl for later relative requests. baseUrl and pkiUrl are static and shared by every test
 * class in the JVM, so each call overwrites them for the class that runs next. request carries
 * every call; get, post and postFrom only fix the method and headers.
 */
package uz.yt.eimzo.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.util.encoders.Base64;

import stubs.PkiMaker;
import stubs.PkiServer;
import stubs.SignTool;

/**
 * Starts the program once per test JVM through Application.main with a config file, and talks
 * to it over HTTP as its users do.
 */
public class TestServer {

    /**
     * Set by start; request prefixes it to any URL that does not begin with http.
     */
    public static String baseUrl;
    /**
     * Set by startPki; directConfig builds the TSA address from it.
     */
    public static String pkiUrl;

    public static int freePort() throws IOException {
        // Binding port 0 lets the OS pick an unused port, whose number is returned after the
        // socket closes.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static File tempDir() throws IOException {
        File dir = Files.createTempDirectory("server-test").toFile();
        dir.deleteOnExit();
        return dir;
    }

    /**
     * Makes a test PKI in a temporary folder and starts the TSA and OCSP stand-in for it.
     */
    public static File startPki() throws Exception {
        File keys = tempDir();
        int port = freePort();
        PkiMaker.make(keys, port);
        PkiServer.start(keys, port);
        pkiUrl = "http://127.0.0.1:" + port;
        return keys;
    }

    /**
     * The settings that point the server at the test PKI with direct OCSP and TSA.
     */
    public static Properties directConfig(File keys) {
        Properties config = new Properties();
        config.setProperty("csp.connect.type", "direct");
        config.setProperty("tstp.connect.type", "direct");
        config.setProperty("tstp.tsa.url", pkiUrl + "/tsa");
        config.setProperty("tsp.jks.file.path", new File(keys, "truststore.jks").getPath());
        config.setProperty("notifier.connect.type", "log");
        return config;
    }

    /**
     * Signs the UTF-8 bytes of data with the named user's material from the keys folder and
     * Base64-encodes the result; attached is passed through to SignTool.
     */
    public static String sign(File keys, String user, String data, boolean attached) throws Exception {
        return Base64.toBase64String(SignTool.sign(keys, user, data.getBytes(StandardCharsets.UTF_8), attached));
    }

    public static void start(Properties config) throws Exception {
        int port = freePort();
        // Written into the caller's Properties object, so the stored file includes the chosen
        // port.
        config.setProperty("listen.port", String.valueOf(port));
        File file = new File(tempDir(), "config.properties");
        try (FileWriter writer = new FileWriter(file)) {
            config.store(writer, null);
        }
        // Main gets the config file's path as its only argument; baseUrl is set only after main
        // returns.
        Application.main(new String[]{file.getPath()});
        baseUrl = "http://127.0.0.1:" + port;
    }

    public static class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        /**
         * Parses the body again on each call; an empty body gives null rather than an object.
         */
        public JsonObject json() {
            return new Gson().fromJson(body, JsonObject.class);
        }
    }

    public static Response request(String method, String url, String body, Map<String, String> headers) throws IOException {
        // A url beginning with http is used as it is; any other is treated as a path and appended
        // to baseUrl, e.g. "/ping".
        HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : baseUrl + url).openConnection();
        connection.setRequestMethod(method);
        connection.setReadTimeout(60000);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Only a non-null body switches the connection to output; get passes null, so no body is
        // sent.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // getInputStream throws for status 400 and above, so those bodies come from the error
        // stream, which may be null; a null stream gives an empty body.
        InputStream is = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        String text = is == null ? "" : new String(is.readAllBytes(), StandardCharsets.UTF_8);
        return new Response(code, text);
    }

    public static Response get(String url) throws IOException {
        return request("GET", url, null, Map.of());
    }

    public static Response post(String url, String body) throws IOException {
        return request("POST", url, body, Map.of());
    }

    /**
     * A POST as a site's backend sends it, with the client's address in X-Real-IP.
     */
    public static Response postFrom(String url, String body) throws IOException {
        return request("POST", url, body, Map.of("X-Real-IP", "10.0.0.1"));
    }
}
