/*
 * Stand-in for the maker's PKI library, which can't be had: one signer of a PKCS#7 and the result
 * of its checks.
 */
package uz.yt.cams.pki.dto;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cms.SignerId;

import lombok.Data;

@Data
public class Pkcs7SignerInfo {
    private final SignerId signerId;
    private byte[] signature;
    /** The signer's certificate first, then its issuers. */
    private X509Certificate[] certificate;
    private Date signingTime;
    private byte[] digest;
    private TimeStampInfo timeStampInfo;
    private AttributeTable unsignedAttributes;
    private List<String> policyIdentifiers;
    /** A failure met while checking the signer, such as a failed certificate status look-up. */
    private Exception exception;
    private boolean verified;
    private boolean certificateVerified;
    private boolean certificateValidAtSigningTime;
    /** Set only for a revoked certificate. */
    private RevokedStatusInfo revokedStatusInfo;
}
