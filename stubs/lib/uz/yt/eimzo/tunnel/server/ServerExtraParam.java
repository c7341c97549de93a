/*
 * Stand-in for the maker's tunnel library, which can't be had: the client's extra param: the id of the destination it asks for.
 */
package uz.yt.eimzo.tunnel.server;

import uz.yt.eimzo.tunnel.common.ExtraParam;

public class ServerExtraParam implements ExtraParam {

    private final byte dstID;

    public ServerExtraParam(byte dstID) {
        this.dstID = dstID;
    }

    public byte getDstID() {
        return dstID;
    }
}
