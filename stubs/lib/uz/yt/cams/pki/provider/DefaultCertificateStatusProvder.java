/*
 * Stand-in for the maker's PKI library, which can't be had: asks the OCSP responder named in a
 * certificate's authority information access for its status.
 */
package uz.yt.cams.pki.provider;

import java.math.BigInteger;
import java.net.URL;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.operator.OperatorCreationException;

import uz.yt.cams.pki.client.OcspClient;
import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.cams.pki.dto.RevokedStatusInfo;
import uz.yt.cams.pki.exception.ConnectionException;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.exception.RequestGenerationException;

public class DefaultCertificateStatusProvder implements CertificateStatusProvder {

    private final Provider provider;
    private final TrustedCertificateProvider trustedCertificateProvider;

    public DefaultCertificateStatusProvder(Provider provider, TrustedCertificateProvider trustedCertificateProvider) {
        this.provider = provider;
        this.trustedCertificateProvider = trustedCertificateProvider;
    }

    @Override
    public void check(List<CertificateIdInfo> certIds) {
        for (CertificateIdInfo certId : certIds) {
            check(certId);
        }
    }

    /**
     * Records a revocation or a failed look-up on the certificate id.
     */
    @Override
    public void check(CertificateIdInfo certId) {
        try {
            X509Certificate certificate = certId.getCertificate();
            BigInteger serialNumber = certificate.getSerialNumber();
            BasicOCSPResp response = check(new JcaX509CertificateHolder(certId.getIssuer()),
                    new BigInteger[]{serialNumber}, ocspUrl(certificate));
            for (SingleResp singleResp : response.getResponses()) {
                if (!singleResp.getCertID().getSerialNumber().equals(serialNumber)) {
                    continue;
                }
                CertificateStatus status = singleResp.getCertStatus();
                if (status == CertificateStatus.GOOD) {
                    return;
                }
                if (status instanceof RevokedStatus) {
                    RevokedStatus revoked = (RevokedStatus) status;
                    certId.setRevokedStatusInfo(new RevokedStatusInfo(revoked.getRevocationTime(),
                            revoked.hasRevocationReason() ? revoked.getRevocationReason() : null));
                    return;
                }
                throw new ProviderException("certificate status is unknown to the OCSP responder");
            }
            throw new ProviderException("OCSP response holds no status for the certificate");
        } catch (Exception e) {
            certId.setException(e);
        }
    }

    @Override
    public BasicOCSPResp check(X509CertificateHolder issuerCertificate, BigInteger[] subjectSerialNumber, String ocspUrl)
            throws ProviderException {
        try {
            return check(new URL(ocspUrl), issuerCertificate, subjectSerialNumber);
        } catch (ProviderException e) {
            throw e;
        } catch (Exception e) {
            throw new ProviderException("CertificateStatusProvder " + e.getMessage(), e);
        }
    }

    protected BasicOCSPResp check(URL url, X509CertificateHolder issuerCertificate, BigInteger[] subjectSerialNumbers)
            throws RequestGenerationException, ConnectionException, OCSPException, OperatorCreationException,
            SignatureException {
        return new OcspClient(provider, url, trustedCertificateProvider).getOCSPResp(issuerCertificate, subjectSerialNumbers);
    }

    private String ocspUrl(X509Certificate certificate) throws Exception {
        AuthorityInformationAccess aia = AuthorityInformationAccess.fromExtensions(
                new JcaX509CertificateHolder(certificate).getExtensions());
        if (aia != null) {
            for (AccessDescription ad : aia.getAccessDescriptions()) {
                if (ad.getAccessMethod().equals(AccessDescription.id_ad_ocsp)
                        && ad.getAccessLocation().getTagNo() == GeneralName.uniformResourceIdentifier) {
                    return ad.getAccessLocation().getName().toString();
                }
            }
        }
        throw new ProviderException("certificate names no OCSP responder");
    }
}
