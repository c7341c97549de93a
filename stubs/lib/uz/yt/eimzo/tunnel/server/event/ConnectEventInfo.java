/*
 * Stand-in for the maker's tunnel library, which can't be had: a client connected from an address.
 */
package uz.yt.eimzo.tunnel.server.event;

import java.util.Date;

public class ConnectEventInfo extends EventInfo {

    private final String socketAddress;

    public ConnectEventInfo(String socketAddress, Date eventDateTime) {
        super(eventDateTime);
        this.socketAddress = socketAddress;
    }

    public String getSocketAddress() {
        return socketAddress;
    }
}
