/*
 * Stand-in for the maker's tunnel library, which can't be had: a client is relayed to its destination.
 */
package uz.yt.eimzo.tunnel.server.event;

import java.util.Date;

public class UpstreamEventInfo extends EventInfo {

    private final String upstreamSocketAddress;
    private final String localSocketAddress;

    public UpstreamEventInfo(String upstreamSocketAddress, String localSocketAddress, Date eventDateTime) {
        super(eventDateTime);
        this.upstreamSocketAddress = upstreamSocketAddress;
        this.localSocketAddress = localSocketAddress;
    }

    public String getUpstreamSocketAddress() {
        return upstreamSocketAddress;
    }

    public String getLocalSocketAddress() {
        return localSocketAddress;
    }
}
