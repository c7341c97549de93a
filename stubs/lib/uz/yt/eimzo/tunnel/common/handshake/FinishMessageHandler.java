/*
 * Stand-in for the maker's tunnel library, which can't be had: told when a peer has finished the handshake and proved its key.
 */
package uz.yt.eimzo.tunnel.common.handshake;

import java.security.cert.X509Certificate;

import uz.yt.eimzo.tunnel.common.Context;

public interface FinishMessageHandler {

    void finished(Context context, X509Certificate peerCertificate);
}
