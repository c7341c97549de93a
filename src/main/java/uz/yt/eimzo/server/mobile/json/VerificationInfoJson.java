package uz.yt.eimzo.server.mobile.json;

import java.util.List;

import lombok.Data;

/**
 * Times and policies of a verified mobile signature; revocation fields only for a revoked certificate.
 */
@Data
public class VerificationInfoJson {
    private String signingTime;
    private String timestampedTime;
    private String revocationTime;
    /**
     * Boxed so it can stay null when the certificate is not revoked.
     */
    private Integer revocationReason;
    private List<String> policyIdentifiers;
}
