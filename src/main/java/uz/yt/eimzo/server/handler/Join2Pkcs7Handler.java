/*
 * Accepts a POST body of two Base64 CMS/PKCS#7 blobs separated by "|", decodes both, merges them
 * through the injected Pkcs7Utils into one attached PKCS#7 and returns it Base64-encoded in a JSON
 * response object.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import java.util.regex.Pattern;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.eimzo.server.json.Join2Pkcs7JsonResponse;
import uz.yt.eimzo.server.util.Pkcs7Utils;

/**
 * This handler joins two pkcs7 as attached to one pkcs7
 */
public class Join2Pkcs7Handler extends AbstractHandler {
    @Inject
    Pkcs7Utils pkcs7Utils;

    public Join2Pkcs7Handler() {
        super("/frontend/pkcs7/join");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        //read input base64
        byte[] body = readBody(he);
        String data64 = new String(body);

        // Pattern.quote is required because a bare "|" is regex alternation and would split
        // between every character. Trailing empty strings are dropped by split, so "abc|" yields
        // one part and is rejected, while "|abc" yields two parts with an empty first one.
        String[] parts = data64.split(Pattern.quote("|"));
        if (parts.length != 2)
            throw new IllegalArgumentException("splitted base64 string is not valid");
        byte[] pkcs7a = Base64.decode(parts[0]);
        byte[] pkcs7b = Base64.decode(parts[1]);

        byte[] pkcs7 = this.pkcs7Utils.join2Pkcs7(pkcs7a, pkcs7b);

        String pkcs7b64 = Base64.toBase64String(pkcs7);

        return new Join2Pkcs7JsonResponse(pkcs7b64);
    }
}
