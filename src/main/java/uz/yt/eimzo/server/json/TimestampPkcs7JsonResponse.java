/*
 * Pairs a pkcs7b64 string with a list of signer certificate info under status 1 and an empty
 * message.
 */
package uz.yt.eimzo.server.json;

import java.util.List;

import lombok.Data;

@Data
public class TimestampPkcs7JsonResponse extends JsonResponse {
    final String pkcs7b64;
    final List<SubjectCertificateInfoJson> timestampedSignerList;

    public TimestampPkcs7JsonResponse(String pkcs7b64, List<SubjectCertificateInfoJson> timestampedSignerList){
        super(1, "");
        this.pkcs7b64 = pkcs7b64;
        this.timestampedSignerList = timestampedSignerList;
    }

}
