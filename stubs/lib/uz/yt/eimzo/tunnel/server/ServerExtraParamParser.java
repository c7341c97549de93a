/*
 * Stand-in for the maker's tunnel library, which can't be had: reads the destination id from the first byte of the client's first extra param.
 */
package uz.yt.eimzo.tunnel.server;

public class ServerExtraParamParser {

    public ServerExtraParam parse(byte[][] extraParams) {
        if (extraParams == null || extraParams.length == 0 || extraParams[0].length == 0) {
            throw new IllegalArgumentException("Bad Client extra param");
        }
        return new ServerExtraParam(extraParams[0][0]);
    }
}
