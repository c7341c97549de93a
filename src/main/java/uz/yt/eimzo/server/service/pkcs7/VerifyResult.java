/*
 * Carries the outcome of a PKCS#7 check: on success, status 1 with an empty message and the
 * accepted info; on failure, a negative status and message with the failing signer.
 */
package uz.yt.eimzo.server.service.pkcs7;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;

@Data
@EqualsAndHashCode
@ToString
public class VerifyResult {

    private final int status;
    
    private final String message;
    
    private Pkcs7Info info;

    private Pkcs7SignerInfo failedSignerInfo;
    private List<FailedSignerInfoResult> failedDuplicateSignerInfoList;

    public VerifyResult(int status, String message, Pkcs7SignerInfo failedSignerInfo) {
        this.status = status;
        this.message = message;
        this.failedSignerInfo = failedSignerInfo;
    } 
    
    public VerifyResult(Pkcs7Info info){
        this.status = 1;
        this.message = "";
        
        this.info = info;
    }
    
    /**
     * Used when duplicate signers were resolved: status stays 1, and the list records each
     * duplicate signature that failed.
     */
    public VerifyResult(Pkcs7Info info, List<FailedSignerInfoResult> failedDuplicateSignerInfoList) {
        this.status = 1;
        this.message = "";
        
        this.info = info;
        this.failedDuplicateSignerInfoList = failedDuplicateSignerInfoList;
    }

}
