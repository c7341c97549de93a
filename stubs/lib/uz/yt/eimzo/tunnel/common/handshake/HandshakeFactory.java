/*
 * Stand-in for the maker's tunnel library, which can't be had: gives the handshake for the client's protocol version.
 */
package uz.yt.eimzo.tunnel.common.handshake;

public interface HandshakeFactory {

    Handshake get(int version, FinishMessageHandler finishMessageHandler) throws Exception;
}
