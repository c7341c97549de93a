/*
 * Mutable record of one signer's signing time, message digest and certificate, filled through
 * setters by Timestamper. Its equals, hashCode and toString use all three fields, and the digest
 * is compared by content.
 */
package uz.yt.eimzo.server.service.timestamper;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

public class TimestampedSignerInfo {
    /**
     * Stays null when the signed attributes hold no signingTime value of UTC time type.
     */
    private Date signingTime;
    /**
     * Raw octets of the first messageDigest value; null when the signer has no signed attributes
     * or no such attribute.
     */
    private byte[] messageDigest;
    /**
     * Always set for entries built by Timestamper, converted from the first matching certificate
     * in the store.
     */
    private X509Certificate certificate;

    public Date getSigningTime() {
        return signingTime;
    }

    public byte[] getMessageDigest() {
        return messageDigest;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setSigningTime(Date signingTime) {
        this.signingTime = signingTime;
    }

    public void setMessageDigest(byte[] messageDigest) {
        // Keeps the caller's array without copying, so later changes to that array show up here
        // and in equals and hashCode.
        this.messageDigest = messageDigest;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TimestampedSignerInfo)) return false;
        final TimestampedSignerInfo other = (TimestampedSignerInfo) o;
        if (!other.canEqual(this)) return false;
        final Object thisSigningTime = this.getSigningTime();
        final Object otherSigningTime = other.getSigningTime();
        if (thisSigningTime == null ? otherSigningTime != null : !thisSigningTime.equals(otherSigningTime))
            return false;
        // Arrays.equals treats two null digests as equal and compares non-null ones byte by byte.
        if (!Arrays.equals(this.getMessageDigest(), other.getMessageDigest())) return false;
        final Object thisCertificate = this.getCertificate();
        final Object otherCertificate = other.getCertificate();
        // Certificate equality uses X509Certificate.equals, which compares the encoded forms.
        if (thisCertificate == null ? otherCertificate != null : !thisCertificate.equals(otherCertificate))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TimestampedSignerInfo;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object signingTime = this.getSigningTime();
        // Each field feeds the running hash with multiplier 59. A null date or certificate adds
        // 43, and Arrays.hashCode returns 0 for a null digest.
        result = result * PRIME + (signingTime == null ? 43 : signingTime.hashCode());
        result = result * PRIME + Arrays.hashCode(this.getMessageDigest());
        final Object certificate = this.getCertificate();
        result = result * PRIME + (certificate == null ? 43 : certificate.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Includes every digest byte and the full certificate text, so the output can be long.
        return "TimestampedSignerInfo(signingTime=" + this.getSigningTime() + ", messageDigest=" + Arrays.toString(this.getMessageDigest()) + ", certificate=" + this.getCertificate() + ")";
    }
}
