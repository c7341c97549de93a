/*
 * Stand-in for the maker's tunnel library, which can't be had: chooses the server's parameters for a client's.
 */
package uz.yt.eimzo.tunnel.common.protocol;

import uz.yt.eimzo.tunnel.common.Context;

public interface STVP1ParamsProvider {

    STPV1Params get(Context context, STPV1Params peerParams) throws Exception;
}
