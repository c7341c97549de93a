/*
 * Returns a tstb64 string with status 1 and an empty message.
 */
package uz.yt.eimzo.server.json;

import lombok.Data;

@Data
public class TimestampDataJsonResponse extends JsonResponse {
    final String tstb64;

    public TimestampDataJsonResponse(String tstb64){
        super(1, "");
        this.tstb64 = tstb64;
    }

}
