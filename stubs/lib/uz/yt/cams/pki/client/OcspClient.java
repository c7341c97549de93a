/*
 * Stand-in for the maker's PKI library, which can't be had: an RFC 6960 OCSP client over HTTP whose
 * responses must be signed by a responder certificate that a trusted certificate issued.
 */
package uz.yt.cams.pki.client;

import java.math.BigInteger;
import java.net.URL;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SignatureException;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.exception.ConnectionException;
import uz.yt.cams.pki.exception.RequestGenerationException;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;

public class OcspClient {

    private final Provider provider;
    private final URL url;
    private final TrustedCertificateProvider trustedCertificateProvider;

    public OcspClient(Provider provider, URL url, TrustedCertificateProvider trustedCertificateProvider) {
        this.provider = provider;
        this.url = url;
        this.trustedCertificateProvider = trustedCertificateProvider;
    }

    public BasicOCSPResp getOCSPResp(X509CertificateHolder issuerCertificate, BigInteger[] subjectSerialNumbers)
            throws RequestGenerationException, ConnectionException, OCSPException, OperatorCreationException,
            SignatureException {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        OCSPReq request;
        try {
            DigestCalculator sha1 = new JcaDigestCalculatorProviderBuilder().setProvider(provider).build()
                    .get(CertificateID.HASH_SHA1);
            OCSPReqBuilder builder = new OCSPReqBuilder();
            for (BigInteger serialNumber : subjectSerialNumbers) {
                builder.addRequest(new CertificateID(sha1, issuerCertificate, serialNumber));
            }
            builder.setRequestExtensions(new Extensions(new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce,
                    false, new DEROctetString(new DEROctetString(nonce).getEncoded()))));
            request = builder.build();
        } catch (Exception e) {
            throw new RequestGenerationException("failed to build OCSP request: " + e.getMessage(), e);
        }

        OCSPResp response = postOcsp(request);
        if (response.getStatus() != OCSPResp.SUCCESSFUL) {
            throw new OCSPException("OCSP responder answered status " + response.getStatus());
        }
        BasicOCSPResp basicResponse = (BasicOCSPResp) response.getResponseObject();
        if (!isSignatureValid(basicResponse)) {
            throw new SignatureException("OCSP response signature is not valid");
        }
        Extension responseNonce = basicResponse.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (responseNonce != null && !new DEROctetString(nonce).equals(responseNonce.getParsedValue())) {
            throw new OCSPException("OCSP response nonce does not match the request");
        }
        return basicResponse;
    }

    protected OCSPResp postOcsp(OCSPReq req) throws ConnectionException {
        try {
            return new OCSPResp(HttpTransport.post(url, "application/ocsp-request", req.getEncoded()));
        } catch (ConnectionException e) {
            throw e;
        } catch (Exception e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    /**
     * The response must be signed by the certificate it carries, and that certificate issued by a
     * trusted one.
     */
    protected boolean isSignatureValid(BasicOCSPResp br) {
        try {
            X509CertificateHolder[] certs = br.getCerts();
            if (certs.length == 0) {
                return false;
            }
            X509CertificateHolder responder = certs[0];
            JcaContentVerifierProviderBuilder verifierBuilder = new JcaContentVerifierProviderBuilder().setProvider(provider);
            if (!br.isSignatureValid(verifierBuilder.build(responder))) {
                return false;
            }
            X500Principal issuerName = new X500Principal(responder.getIssuer().getEncoded());
            for (java.security.cert.X509Certificate issuer : trustedCertificateProvider.get(new CertificateMatch(issuerName))) {
                if (responder.isSignatureValid(verifierBuilder.build(issuer))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
