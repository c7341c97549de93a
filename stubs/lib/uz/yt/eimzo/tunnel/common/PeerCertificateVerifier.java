/*
 * Stand-in for the maker's tunnel library, which can't be had: a further check of the peer's certificate after its chain is trusted; it throws to refuse.
 */
package uz.yt.eimzo.tunnel.common;

import java.security.cert.X509Certificate;

public interface PeerCertificateVerifier {

    void verify(Context context, X509Certificate peerCertificate) throws Exception;
}
