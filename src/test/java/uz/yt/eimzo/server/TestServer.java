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

/**
 * Starts the program once per test JVM through Application.main with a config file, and talks
 * to it over HTTP as its users do.
 */
public class TestServer {

    public static String baseUrl;

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static File tempDir() throws IOException {
        File dir = Files.createTempDirectory("server-test").toFile();
        dir.deleteOnExit();
        return dir;
    }

    public static void start(Properties config) throws Exception {
        int port = freePort();
        config.setProperty("listen.port", String.valueOf(port));
        File file = new File(tempDir(), "config.properties");
        try (FileWriter writer = new FileWriter(file)) {
            config.store(writer, null);
        }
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

        public JsonObject json() {
            return new Gson().fromJson(body, JsonObject.class);
        }
    }

    public static Response request(String method, String url, String body, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("http") ? url : baseUrl + url).openConnection();
        connection.setRequestMethod(method);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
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
}
