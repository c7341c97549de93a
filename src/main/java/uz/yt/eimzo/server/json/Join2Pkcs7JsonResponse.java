/*
 * Holds a pkcs7b64 string; @Data adds a getter and setter for it.
 */
package uz.yt.eimzo.server.json;

import lombok.Data;

@Data
public class Join2Pkcs7JsonResponse extends JsonResponse {
    private String pkcs7b64;

    /**
     * Sets the given status and message and leaves pkcs7b64 null.
     */
    public Join2Pkcs7JsonResponse(int status, String message) {
        super(status, message);
    }

    public Join2Pkcs7JsonResponse(String pkcs7b64) {
        super(1, "");
        this.pkcs7b64 = pkcs7b64;
    }

}
