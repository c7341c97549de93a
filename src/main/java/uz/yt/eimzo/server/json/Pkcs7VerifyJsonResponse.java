/*
 * Reports a PKCS#7 verification outcome in one of three shapes: a caller-chosen status and message
 * with the failed signer, the pkcs7 info alone under status 1, or that info plus a list of
 * duplicate-signer failures.
 */
package uz.yt.eimzo.server.json;

import java.util.List;

import lombok.Data;
import uz.yt.cams.pki.view.Pkcs7InfoView;
import uz.yt.eimzo.server.util.FailedSignerInfoResultView;
import uz.yt.eimzo.server.util.Pkcs7SignerInfoViewEx;

@Data
public class Pkcs7VerifyJsonResponse extends JsonResponse {
    private Pkcs7InfoView pkcs7Info;

    private Pkcs7SignerInfoViewEx failedSignerInfo;

    private List<FailedSignerInfoResultView> failedDuplicateSignerInfoList;

    /**
     * Only failedSignerInfo is filled; pkcs7Info and failedDuplicateSignerInfoList stay null.
     */
    public Pkcs7VerifyJsonResponse(int status, String message,Pkcs7SignerInfoViewEx failedSignerInfo) {
        super(status, message);
        this.failedSignerInfo = failedSignerInfo;
    }

    /**
     * failedSignerInfo and failedDuplicateSignerInfoList stay null here.
     */
    public Pkcs7VerifyJsonResponse(Pkcs7InfoView pkcs7Info) {
        super(1, "");
        this.pkcs7Info = pkcs7Info;
    }

    public Pkcs7VerifyJsonResponse(Pkcs7InfoView pkcs7Info, List<FailedSignerInfoResultView> failedDuplicateSignerInfoList) {
        super(1, "");
        this.pkcs7Info = pkcs7Info;
        this.failedDuplicateSignerInfoList = failedDuplicateSignerInfoList;
    }

}
