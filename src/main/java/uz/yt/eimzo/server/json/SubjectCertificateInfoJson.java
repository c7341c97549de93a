package uz.yt.eimzo.server.json;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Subject certificate info as text: serial number in hex, dates in the configured format.
 */
@Data
@AllArgsConstructor
public class SubjectCertificateInfoJson {
    private String serialNumber;
    /**
     * Lombok names the accessor getX500Name. The JSON key follows the field name.
     */
    private String X500Name;
    /**
     * Keyed by attribute name. The tests read the common name under CN.
     */
    private Map<String, String> subjectName;
    private String validFrom;
    private String validTo;
}
