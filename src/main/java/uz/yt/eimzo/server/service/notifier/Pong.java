/*
 * Lombok @Data holder for server time, caller IP and VPN key details.
 */
package uz.yt.eimzo.server.service.notifier;

import lombok.Data;

@Data
public class Pong {
    private String serverDateTime;
    private String yourIP;
    private VPNKeyInfo vpnKeyInfo;
}
