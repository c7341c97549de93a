/*
 * Holds a pkcs7b64 string; @Data adds a getter and setter for it.
 */
package uz.yt.eimzo.server.json;

import lombok.Data;

@Data
public class Pkcs7MakeAttachedJsonResponse extends JsonResponse {
    private String pkcs7b64;

    /**
     * Sets the given status and message; pkcs7b64 stays null.
     */
    public Pkcs7MakeAttachedJsonResponse(int status, String message) {
        super(status, message);
    }

    public Pkcs7MakeAttachedJsonResponse(String pkcs7b64) {
        super(1, "");
        this.pkcs7b64 = pkcs7b64;
    }

}
