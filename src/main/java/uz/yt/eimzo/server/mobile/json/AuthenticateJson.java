/*
 * Lombok generates accessors for the status, the message and the signer's certificate details this
 * answer carries.
 */
package uz.yt.eimzo.server.mobile.json;

import lombok.Data;
import uz.yt.eimzo.server.json.SubjectCertificateInfoJson;

/**
 * Answer of /backend/mobile/authenticate.
 */
@Data
public class AuthenticateJson {
    private int status;
    private String message;
    private SubjectCertificateInfoJson subjectCertificateInfo;
}
