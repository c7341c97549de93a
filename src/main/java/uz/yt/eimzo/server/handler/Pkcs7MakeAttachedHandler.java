/*
 * Turns a detached signature into an attached one: the POST body holds Base64 content and a Base64
 * detached PKCS#7 separated by "|". Both are decoded, wrapped in in-memory streams for
 * Pkcs7Utils.repack, and the repacked bytes are returned Base64-encoded in a JSON response.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.eimzo.server.json.Pkcs7MakeAttachedJsonResponse;
import uz.yt.eimzo.server.util.Pkcs7Utils;

public class Pkcs7MakeAttachedHandler extends AbstractHandler {
    @Inject
    Pkcs7Utils pkcs7Utils;

    public Pkcs7MakeAttachedHandler() {
        super("/frontend/pkcs7/make-attached");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        //read input base64
        byte[] body = readBody(he);
        String data64 = new String(body);

        // Order matters: the first part is the signed content and the second is the detached
        // signature. "data|" is rejected because split drops the trailing empty part.
        String[] parts = data64.split(Pattern.quote("|"));
        if (parts.length != 2)
            throw new IllegalArgumentException("splitted base64 string is not valid");
        byte[] data = Base64.decode(parts[0]);
        byte[] pkcs7cms = Base64.decode(parts[1]);

        //prepare streams
        InputStream detachedP7sStream = new ByteArrayInputStream(pkcs7cms);
        InputStream content = new ByteArrayInputStream(data);
        ByteArrayOutputStream attachedP7sStream = new ByteArrayOutputStream();

        // repack writes its output into attachedP7sStream, so the array must be taken only after
        // this call returns.
        pkcs7Utils.repack(detachedP7sStream, content, attachedP7sStream);

        byte[] pkcs7a = attachedP7sStream.toByteArray();
        String pkcs7b64 = Base64.toBase64String(pkcs7a);

        return new Pkcs7MakeAttachedJsonResponse(pkcs7b64);
    }
}
