package uz.yt.eimzo.server.mobile.json;

import lombok.Data;

/**
 * Answer of /frontend/mobile/sign: the document id the phone signs under.
 */
@Data
public class SignJson {
    private int status;
    private String message;
    private String siteId;
    /**
     * Passed back to upload and to /backend/mobile/verify to find the signature.
     */
    private String documentId;
}
