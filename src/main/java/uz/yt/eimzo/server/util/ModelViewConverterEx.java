/*
 * Extends the library ModelViewConverter so that certificate views also carry subject and issuer
 * names split into maps, and builds signer and timestamp views in which binary values are written
 * as hex or Base64 strings. A single DateFormat is given to the superclass and kept here to format
 * signing and timestamp times. The get(Pkcs7SignerInfo) method calls the certificate conversion
 * and getEx.
 */
package uz.yt.eimzo.server.util;

import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import uz.yt.cams.pki.converter.ModelViewConverter;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.cams.pki.dto.TimeStampInfo;
import uz.yt.cams.pki.view.CertificateView;
import uz.yt.cams.pki.view.SignerIdView;

public class ModelViewConverterEx extends ModelViewConverter {

    private static final Logger LOG = Logger.getLogger(ModelViewConverterEx.class.getName());

    private final X500NameUtil x500NameUtil;
    private final DateFormat dateFormat;

    public ModelViewConverterEx(DateFormat dateFormat, X500NameUtil x500NameUtil) {
        super(dateFormat);
        this.x500NameUtil = x500NameUtil;
        this.dateFormat = dateFormat;
    }

    @Override
    public CertificateView get(X509Certificate certificate) {
        // The superclass builds the base view, and its fields are copied into the extended type so
        // that the two name maps can be added.
        CertificateView cv = super.get(certificate);
        CertificateViewEx view = new CertificateViewEx();
        view.setSerialNumber(cv.getSerialNumber());
        view.setSubjectName(cv.getSubjectName());
        view.setValidFrom(cv.getValidFrom());
        view.setValidTo(cv.getValidTo());
        view.setIssuerName(cv.getIssuerName());
        // The public key is copied only when the certificate has one; otherwise the view keeps its
        // default value.
        if (certificate.getPublicKey() != null) {
            view.setPublicKey(cv.getPublicKey());
        }
        view.setSignature(cv.getSignature());
        view.setSubjectInfo(x500NameUtil.split(cv.getSubjectName()));
        view.setIssuerInfo(x500NameUtil.split(cv.getIssuerName()));
        return view;
    }

    public Pkcs7SignerInfoViewEx get(Pkcs7SignerInfo signer) {
        Pkcs7SignerInfoViewEx si = new Pkcs7SignerInfoViewEx();

        // The whole certificate collection goes to an inherited overload, which produces the
        // CertificateView array.
        si.setCertificate(get(signer.getCertificate()));
        List<String> chain64 = new LinkedList<>();
        for (X509Certificate cer : signer.getCertificate()) {
            // A certificate that cannot be encoded is logged and skipped, so certificateChain can
            // be shorter than the certificate array and its indices may not line up.
            try {
                chain64.add(Base64.toBase64String(cer.getEncoded()));
            } catch (Throwable t) {
                LOG.log(Level.WARNING, "{0}: {1}", new Object[]{t.getClass().getSimpleName(), t.getMessage()});
            }
        }
        si.setCertificateChain(chain64.toArray(new String[0]));

        si.setDigest(Hex.toHexString(signer.getDigest()));
        Exception e = signer.getException();
        // The exception text is set only when verification recorded one; otherwise the field stays
        // null.
        if (e != null) {
            si.setException(
                    e.getClass().getSimpleName() + ": " + e.getMessage()
            );
        }
        si.setSignature(Hex.toHexString(signer.getSignature()));
        si.setSignerId(new SignerIdView(
                signer.getSignerId().getIssuer().toString(),
                signer.getSignerId().getSerialNumber().toString(16)
        ));
        si.setSigningTime(dateFormat.format(signer.getSigningTime()));
        si.setPolicyIdentifiers(signer.getPolicyIdentifiers());

        si.setTimeStampInfo(
                getEx(signer.getTimeStampInfo())
        );

        return si;
    }

    public TimeStampInfoViewEx getEx(TimeStampInfo timeStampInfo) {
        if (timeStampInfo == null) {
            return null;
        }
        TimeStampInfoViewEx tsv = new TimeStampInfoViewEx();
        tsv.setCertificate(get(timeStampInfo.getCertificate()));
        // Algorithm and policy identifiers are stored as dotted OID strings.
        tsv.setHashAlgorithm(timeStampInfo.getHashAlgorithm().getAlgorithm().getId());
        tsv.setMessageImprintAlgOID(timeStampInfo.getMessageImprintAlgOID().getId());
        tsv.setMessageImprintDigest(Hex.toHexString(timeStampInfo.getMessageImprintDigest()));
        tsv.setSerialNumber(timeStampInfo.getSerialNumber().toString(16));
        tsv.setSignerId(new SignerIdView(
                timeStampInfo.getSignerId().getIssuer().toString(),
                timeStampInfo.getSignerId().getSerialNumber().toString(16)
        ));
        tsv.setTime(dateFormat.format(timeStampInfo.getTime()));
        tsv.setTsa(timeStampInfo.getTsa());
        tsv.setTsaPolicy(timeStampInfo.getTsaPolicy().getId());
        return tsv;
    }
}
