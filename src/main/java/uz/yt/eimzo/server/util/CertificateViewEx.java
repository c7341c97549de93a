package uz.yt.eimzo.server.util;

import java.util.Map;

import lombok.Data;
import uz.yt.cams.pki.view.CertificateView;

/**
 * CertificateView extended object
 * Contains subjectName, issuedBy split string
 * @see uz.yt.cams.pki.view.CertificateView
 */
@Data
public class CertificateViewEx extends CertificateView {
    /**
     * Filled by ModelViewConverterEx with the maps X500NameUtil.split returns for the subject and
     * issuer names.
     */
    private Map<String, String> subjectInfo;
    private Map<String, String> issuerInfo;
}
