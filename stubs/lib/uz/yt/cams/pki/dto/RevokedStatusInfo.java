/*
 * Stand-in for the maker's PKI library, which can't be had: when and why a certificate was revoked.
 */
package uz.yt.cams.pki.dto;

import java.util.Date;

import lombok.Data;

@Data
public class RevokedStatusInfo {
    private final Date revocationTime;
    /** The CRLReason code, or null when the responder gave none. */
    private final Integer crlReason;
}
