/*
 * Carries details taken from a subject's X.509 certificate: the serial number, the X.500 name as a
 * string, the subject name attributes as a string map, and the validity period. Lombok @Data adds
 * accessors, equals, hashCode and toString.
 */
package uz.yt.eimzo.server.service.auth;

import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

import lombok.Data;

@Data
public class SubjectCertificateInfo {

    private BigInteger serialNumber;

    private String X500Name;

    private Map<String, String> subjectName;

    private Date validFrom;

    private Date validTo;

    public SubjectCertificateInfo(BigInteger serialNumber, String x500Name, Map<String, String> subjectName,
                                  Date validFrom, Date validTo) {
        this.serialNumber = serialNumber;
        X500Name = x500Name;
        this.subjectName = subjectName;
        this.validFrom = validFrom;
        this.validTo = validTo;
    }
}
