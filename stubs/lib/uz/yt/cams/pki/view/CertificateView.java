/*
 * Stand-in for the maker's PKI library, which can't be had: a certificate's fields as text.
 */
package uz.yt.cams.pki.view;

import lombok.Data;

@Data
public class CertificateView {
    private String serialNumber;
    private String subjectName;
    private String validFrom;
    private String validTo;
    private String issuerName;
    private String publicKey;
    private String signature;
}
