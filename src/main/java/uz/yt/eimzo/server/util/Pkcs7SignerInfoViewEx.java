/*
 * Mutable Lombok bean for one PKCS#7 signer, shaped for output as text: a hex digest and
 * signature, a formatted signing time, certificate views together with their Base64 DER chain,
 * optional exception text and timestamp details.
 */
package uz.yt.eimzo.server.util;

import java.util.List;

import lombok.Data;
import uz.yt.cams.pki.view.CertificateView;
import uz.yt.cams.pki.view.SignerIdView;

@Data
public class Pkcs7SignerInfoViewEx {
    private SignerIdView signerId;
    private String signingTime;
    private String signature;
    private String digest;
    private TimeStampInfoViewEx timeStampInfo;
    private CertificateView[] certificate;
    /**
     * Base64 strings of the encoded certificates, in the order of the certificate array, minus any
     * that failed to encode.
     */
    private String[] certificateChain;
    private List<String> policyIdentifiers;
    private String exception;

    /**
     * Creates an uninitialized Pkcs7SignerInfoViewEx.
     */
    public Pkcs7SignerInfoViewEx() {
    }
}
