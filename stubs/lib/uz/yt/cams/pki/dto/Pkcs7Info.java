/*
 * Stand-in for the maker's PKI library, which can't be had: the signers of a PKCS#7 with its
 * document and certificates.
 */
package uz.yt.cams.pki.dto;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Pkcs7Info extends ArrayList<Pkcs7SignerInfo> {

    private byte[] document;
    private final List<X509Certificate> certificates = new ArrayList<>();

    public byte[] getDocument() {
        return document;
    }

    public void setDocument(byte[] document) {
        this.document = document;
    }

    public List<X509Certificate> getCertificates() {
        return certificates;
    }

    public void addCertificates(X509Certificate... certificates) {
        Collections.addAll(this.certificates, certificates);
    }
}
