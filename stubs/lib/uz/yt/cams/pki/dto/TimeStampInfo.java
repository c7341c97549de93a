/*
 * Stand-in for the maker's PKI library, which can't be had: a signature-timestamp token and the
 * result of its checks.
 */
package uz.yt.cams.pki.dto;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.SignerId;

import lombok.Data;

@Data
public class TimeStampInfo {
    private SignerId signerId;
    private ASN1ObjectIdentifier tsaPolicy;
    private Date time;
    private AlgorithmIdentifier hashAlgorithm;
    private BigInteger serialNumber;
    private String tsa;
    private ASN1ObjectIdentifier messageImprintAlgOID;
    private byte[] messageImprintDigest;
    /** The TSA's certificate first, then its issuers. */
    private X509Certificate[] certificate;
    private boolean verified;
    private boolean digestVerified;
    private boolean certificateVerified;
    private boolean certificateValidAtSigningTime;
    private Exception exception;
}
