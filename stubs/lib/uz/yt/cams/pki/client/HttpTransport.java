/*
 * Stand-in for the maker's PKI library, which can't be had: the HTTP POST its OCSP and TSA
 * clients send.
 */
package uz.yt.cams.pki.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import uz.yt.cams.pki.exception.ConnectionException;

public class HttpTransport {

    public static byte[] post(URL url, String contentType, byte[] body) throws ConnectionException {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body);
            }
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            try (InputStream is = connection.getInputStream()) {
                return is.readAllBytes();
            }
        } catch (Exception e) {
            throw new ConnectionException(url + ": " + e.getMessage(), e);
        }
    }
}
