/*
 * Holds an authentication outcome: an integer status and a message, both fixed at construction,
 * plus optional subject certificate details that only the three-argument constructor sets.
 */
package uz.yt.eimzo.server.service.auth;

import lombok.Data;

@Data
public class AuthResult {

    private final int status;

    private final String message;

    private SubjectCertificateInfo subjectCertificateInfo;

    public AuthResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public AuthResult(int status, String message, SubjectCertificateInfo subjectCertificateInfo) {
        this.status = status;
        this.message = message;
        this.subjectCertificateInfo = subjectCertificateInfo;
    }
}
