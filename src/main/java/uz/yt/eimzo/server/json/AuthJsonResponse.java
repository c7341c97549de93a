/*
 * Carries an authentication result: either a status and message given by the caller, or status 1
 * with an empty message plus the subject's certificate info.
 */
package uz.yt.eimzo.server.json;

public class AuthJsonResponse extends JsonResponse {
    private SubjectCertificateInfoJson subjectCertificateInfo;

    /**
     * Leaves subjectCertificateInfo null, so its getter returns null.
     */
    public AuthJsonResponse(int status, String message) {
        super(status, message);
    }

    public AuthJsonResponse(SubjectCertificateInfoJson subjectCertificateInfo) {
        super(1, "");
        this.subjectCertificateInfo = subjectCertificateInfo;
    }

    public SubjectCertificateInfoJson getSubjectCertificateInfo() {
        return subjectCertificateInfo;
    }
}
