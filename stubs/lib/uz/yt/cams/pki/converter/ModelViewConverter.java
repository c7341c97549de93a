/*
 * Stand-in for the maker's PKI library, which can't be had: turns certificates and verified PKCS#7
 * into views with text fields (serial in hex, names, dates through the DateFormat, key and
 * signature in base64).
 */
package uz.yt.cams.pki.converter;

import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.cams.pki.view.CertificateView;
import uz.yt.cams.pki.view.Pkcs7InfoView;
import uz.yt.cams.pki.view.SignerIdView;

public class ModelViewConverter {

    private final DateFormat dateFormat;

    public ModelViewConverter(DateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    public CertificateView get(X509Certificate certificate) {
        CertificateView view = new CertificateView();
        view.setSerialNumber(certificate.getSerialNumber().toString(16));
        view.setSubjectName(certificate.getSubjectDN().getName());
        view.setIssuerName(certificate.getIssuerDN().getName());
        view.setValidFrom(dateFormat.format(certificate.getNotBefore()));
        view.setValidTo(dateFormat.format(certificate.getNotAfter()));
        view.setPublicKey(Base64.toBase64String(certificate.getPublicKey().getEncoded()));
        view.setSignature(Base64.toBase64String(certificate.getSignature()));
        return view;
    }

    public CertificateView[] get(X509Certificate[] certificates) {
        if (certificates == null) {
            return null;
        }
        CertificateView[] views = new CertificateView[certificates.length];
        for (int i = 0; i < certificates.length; i++) {
            views[i] = get(certificates[i]);
        }
        return views;
    }

    public Pkcs7InfoView get(Pkcs7Info info) {
        Pkcs7InfoView view = new Pkcs7InfoView();
        if (info.getDocument() != null) {
            view.setDocumentBase64(Base64.toBase64String(info.getDocument()));
        }
        List<Pkcs7InfoView.Signer> signers = new ArrayList<>();
        for (Pkcs7SignerInfo signerInfo : info) {
            Pkcs7InfoView.Signer signer = new Pkcs7InfoView.Signer();
            signer.setSignerId(new SignerIdView(signerInfo.getSignerId().getIssuer().toString(),
                    signerInfo.getSignerId().getSerialNumber().toString(16)));
            if (signerInfo.getSigningTime() != null) {
                signer.setSigningTime(dateFormat.format(signerInfo.getSigningTime()));
            }
            signer.setCertificate(get(signerInfo.getCertificate()));
            signer.setVerified(signerInfo.isVerified());
            signer.setCertificateVerified(signerInfo.isCertificateVerified());
            signer.setCertificateValidAtSigningTime(signerInfo.isCertificateValidAtSigningTime());
            if (signerInfo.getTimeStampInfo() != null) {
                signer.setTimeStampTime(dateFormat.format(signerInfo.getTimeStampInfo().getTime()));
            }
            if (signerInfo.getException() != null) {
                signer.setException(signerInfo.getException().getMessage());
            }
            signers.add(signer);
        }
        view.setSigners(signers);
        return view;
    }
}
