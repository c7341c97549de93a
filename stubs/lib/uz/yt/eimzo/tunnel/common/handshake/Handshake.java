/*
 * Stand-in for the maker's tunnel library, which can't be had: one side of the handshake over a connection; it answers the peer's parameters.
 */
package uz.yt.eimzo.tunnel.common.handshake;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import uz.yt.eimzo.tunnel.common.Context;
import uz.yt.eimzo.tunnel.common.protocol.STPV1Params;

public interface Handshake {

    STPV1Params perform(Context context, DataInputStream in, DataOutputStream out) throws Exception;
}
