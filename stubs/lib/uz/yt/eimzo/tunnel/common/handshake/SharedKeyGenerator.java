/*
 * Stand-in for the maker's tunnel library, which can't be had: the server's certificate for a peer and the key shared with it.
 */
package uz.yt.eimzo.tunnel.common.handshake;

import java.security.cert.X509Certificate;

import uz.yt.cipher.dto.KeyExchange;
import uz.yt.eimzo.tunnel.common.Context;

public interface SharedKeyGenerator {

    X509Certificate getCertificate(Context context, X509Certificate peerCertificate);

    byte[] generate(Context context, X509Certificate peerCertificate, KeyExchange keyExchange);
}
