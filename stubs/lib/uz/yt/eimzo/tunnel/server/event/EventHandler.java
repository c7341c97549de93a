/*
 * Stand-in for the maker's tunnel library, which can't be had: told of each client's connect, authorization, upstream and disconnect, by the client's address.
 */
package uz.yt.eimzo.tunnel.server.event;

public interface EventHandler {

    void connected(String clientSocketAddress, ConnectEventInfo connectInfo);

    void authorized(String clientSocketAddress, AuthEventInfo authInfo);

    void upstream(String clientSocketAddress, UpstreamEventInfo upstreamInfo);

    void disconnected(String clientSocketAddress, EventInfo eventInfo);
}
