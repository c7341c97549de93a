/*
 * Stand-in for the maker's tunnel library, which can't be had: opens the destination socket for a client's extra param; null when there is none.
 */
package uz.yt.eimzo.tunnel.server;

import java.net.Socket;

import uz.yt.eimzo.tunnel.common.ExtraParam;

public interface UpstreamSocketFactory {

    Socket create(ExtraParam extraParam) throws Exception;
}
