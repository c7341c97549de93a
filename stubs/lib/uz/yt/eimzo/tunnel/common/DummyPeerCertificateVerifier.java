/*
 * Stand-in for the maker's tunnel library, which can't be had: accepts every peer whose chain is trusted.
 */
package uz.yt.eimzo.tunnel.common;

import java.security.cert.X509Certificate;

public class DummyPeerCertificateVerifier implements PeerCertificateVerifier {

    @Override
    public void verify(Context context, X509Certificate peerCertificate) {
    }
}
