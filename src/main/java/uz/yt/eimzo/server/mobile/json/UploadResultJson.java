package uz.yt.eimzo.server.mobile.json;

import lombok.Data;

/**
 * Answer of /frontend/mobile/upload: an empty message on success.
 */
@Data
public class UploadResultJson {
    /**
     * Starts empty, so success serializes an empty string rather than leaving the key out.
     */
    private String message = "";
}
