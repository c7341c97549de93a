package uz.yt.eimzo.server.mobile.json;

import lombok.Data;

/**
 * Answer of /frontend/mobile/status: 1 uploaded, 2 not yet, negative on errors.
 */
@Data
public class StatusJson {
    /**
     * The tests get -2 for a document id that was never issued.
     */
    private int status;
    private String message;
}
