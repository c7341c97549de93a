/*
 * Stand-in for the maker's PKI library, which can't be had: a verified PKCS#7 as text, its document
 * in base64 and each signer with the results of its checks.
 */
package uz.yt.cams.pki.view;

import java.util.List;

import lombok.Data;

@Data
public class Pkcs7InfoView {
    private String documentBase64;
    private List<Signer> signers;

    @Data
    public static class Signer {
        private SignerIdView signerId;
        private String signingTime;
        private CertificateView[] certificate;
        private boolean verified;
        private boolean certificateVerified;
        private boolean certificateValidAtSigningTime;
        private String timeStampTime;
        private String exception;
    }
}
