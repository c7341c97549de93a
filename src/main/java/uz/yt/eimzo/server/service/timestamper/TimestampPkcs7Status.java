/*
 * Pairs the re-encoded CMS bytes produced by Timestamper with one entry per signer that got a new
 * timestamp, and compares, hashes and prints them by content.
 */
package uz.yt.eimzo.server.service.timestamper;

import java.util.Arrays;
import java.util.List;

public class TimestampPkcs7Status {
    /**
     * Holds the re-encoded signed data; the getter returns this same array rather than a copy.
     */
    private final byte[] pkcs7;
    /**
     * Entries follow signer order, and only signers that lacked a token have one, so this list can
     * be shorter than the signer count or empty.
     */
    private final List<TimestampedSignerInfo> timestampedSignerInfos;

    public TimestampPkcs7Status(byte[] pkcs7, List<TimestampedSignerInfo> timestampedSignerInfos) {
        this.pkcs7 = pkcs7;
        this.timestampedSignerInfos = timestampedSignerInfos;
    }

    public byte[] getPkcs7() {
        return pkcs7;
    }

    public List<TimestampedSignerInfo> getTimestampedSignerInfos() {
        return timestampedSignerInfos;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TimestampPkcs7Status)) return false;
        final TimestampPkcs7Status other = (TimestampPkcs7Status) o;
        if (!other.canEqual(this)) return false;
        // Arrays are compared by content, so two results built from equal encodings match even
        // when they are distinct arrays.
        if (!Arrays.equals(this.getPkcs7(), other.getPkcs7())) return false;
        final Object thisTimestampedSignerInfos = this.getTimestampedSignerInfos();
        final Object otherTimestampedSignerInfos = other.getTimestampedSignerInfos();
        // List equality is element-wise and order-sensitive and uses each entry's equals; two null
        // lists count as equal.
        if (thisTimestampedSignerInfos == null ? otherTimestampedSignerInfos != null : !thisTimestampedSignerInfos.equals(otherTimestampedSignerInfos))
            return false;
        return true;
    }

    /**
     * A subclass can override this to refuse equality with plain instances, which keeps equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof TimestampPkcs7Status;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Mixes in the array content with multiplier 59, so objects that are equal under equals
        // get equal hashes.
        result = result * PRIME + Arrays.hashCode(this.getPkcs7());
        final Object timestampedSignerInfos = this.getTimestampedSignerInfos();
        result = result * PRIME + (timestampedSignerInfos == null ? 43 : timestampedSignerInfos.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every byte of the encoding, so the text grows with the size of the CMS message.
        return "TimestampPkcs7Status(pkcs7=" + Arrays.toString(this.getPkcs7()) + ", timestampedSignerInfos=" + this.getTimestampedSignerInfos() + ")";
    }
}
