/*
 * Status and message, the signature with the document embedded in Base64, its times and policies,
 * and the signer's certificate details.
 */
package uz.yt.eimzo.server.mobile.json;

import lombok.Data;
import uz.yt.eimzo.server.json.SubjectCertificateInfoJson;

/**
 * Answer of /backend/mobile/verify.
 */
@Data
public class VerificationJson {
    private int status;
    private String message;
    private String pkcs7Attached;
    private VerificationInfoJson verificationInfo;
    private SubjectCertificateInfoJson subjectCertificateInfo;
}
