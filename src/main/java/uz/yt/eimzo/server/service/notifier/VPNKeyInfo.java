/*
 * Lombok @Data holder for a serial number, an X.500 name and validity bounds.
 */
package uz.yt.eimzo.server.service.notifier;

import lombok.Data;

@Data
public class VPNKeyInfo {
    private String serialNumber;
    private String X500Name;
    private String validFrom;
    private String validTo;
}
