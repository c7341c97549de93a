package uz.yt.eimzo.server.mobile.json;

import lombok.Data;

/**
 * Answer of /frontend/mobile/auth: the document id and the challenge the phone signs.
 */
@Data
public class AuthJson {
    private int status;
    private String message;
    private String siteId;
    private String documentId;
    /**
     * Spelled challange. Clients read this exact key, as the mobile test does.
     */
    private String challange;
}
