/*
 * Stand-in for the maker's tunnel library, which can't be had: a client was authorized with its certificate.
 */
package uz.yt.eimzo.tunnel.server.event;

import java.util.Date;

public class AuthEventInfo extends EventInfo {

    private final String serialNumber;
    private final String x500Name;

    public AuthEventInfo(String serialNumber, String x500Name, Date eventDateTime) {
        super(eventDateTime);
        this.serialNumber = serialNumber;
        this.x500Name = x500Name;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getX500Name() {
        return x500Name;
    }
}
