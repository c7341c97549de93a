package uz.yt.eimzo.server.json;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Base of every JSON answer: status 1 is success, other values come with a message.
 */
@Data
@AllArgsConstructor
public class JsonResponse {
    /**
     * Field names become the JSON keys clients read, such as status.
     */
    private int status;
    private String message;
}
