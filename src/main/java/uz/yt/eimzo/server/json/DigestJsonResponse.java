/*
 * Holds a hex digest string in a response built with status 1 and an empty message.
 */
package uz.yt.eimzo.server.json;

public class DigestJsonResponse extends JsonResponse {
    private String digestHex;

    public DigestJsonResponse(String digestHex) {
        super(1, "");
        this.digestHex = digestHex;
    }

    public String getDigestHex() {
        return digestHex;
    }
}
