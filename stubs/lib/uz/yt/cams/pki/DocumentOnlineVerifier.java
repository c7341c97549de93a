/*
 * Stand-in for the maker's PKI library, which can't be had: verifies each signer of a CMS
 * signature on BouncyCastle, with its certificate chain up to a trusted certificate, the
 * certificate's validity and online status (OCSP) at the signing time, and its
 * signature-timestamp token.
 */
package uz.yt.cams.pki;

import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import org.bouncycastle.util.Selector;
import org.bouncycastle.util.Store;

import uz.yt.cams.pki.dto.CertificateIdInfo;
import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.cams.pki.dto.TimeStampInfo;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;

public class DocumentOnlineVerifier {

    private final Provider provider;
    private final TrustedCertificateProvider trustedCertificateProvider;
    private final CertificateStatusProvder certificateStatusProvder;

    public DocumentOnlineVerifier(Provider provider, TrustedCertificateProvider trustedCertificateProvider,
                                  CertificateStatusProvder certificateStatusProvder) {
        this.provider = provider;
        this.trustedCertificateProvider = trustedCertificateProvider;
        this.certificateStatusProvder = certificateStatusProvder;
    }

    /**
     * The PKCS#7's own content is the document; it is null when the PKCS#7 carries none.
     */
    public Pkcs7Info verifyPkcs7WithTimeStampAttached(byte[] pkcs7) throws Exception {
        CMSSignedData signedData = new CMSSignedData(pkcs7);
        byte[] document = signedData.getSignedContent() == null ? null : (byte[]) signedData.getSignedContent().getContent();
        return verify(signedData, document);
    }

    public Pkcs7Info verifyPkcs7WithTimeStampDetached(byte[] pkcs7, byte[] document) throws Exception {
        return verify(new CMSSignedData(new CMSProcessableByteArray(document), pkcs7), document);
    }

    private Pkcs7Info verify(CMSSignedData signedData, byte[] document) throws Exception {
        Pkcs7Info info = new Pkcs7Info();
        info.setDocument(document);
        List<X509Certificate> allCertificates = certificates(signedData.getCertificates(), null);
        info.addCertificates(allCertificates.toArray(new X509Certificate[0]));

        for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
            Pkcs7SignerInfo signerInfo = new Pkcs7SignerInfo(signer.getSID());
            signerInfo.setSignature(signer.getSignature());
            signerInfo.setUnsignedAttributes(signer.getUnsignedAttributes());
            AttributeTable signedAttributes = signer.getSignedAttributes();
            if (signedAttributes != null) {
                Attribute signingTime = signedAttributes.get(CMSAttributes.signingTime);
                if (signingTime != null) {
                    signerInfo.setSigningTime(Time.getInstance(signingTime.getAttrValues().getObjectAt(0)).getDate());
                }
                Attribute messageDigest = signedAttributes.get(CMSAttributes.messageDigest);
                if (messageDigest != null) {
                    signerInfo.setDigest(ASN1OctetString.getInstance(messageDigest.getAttrValues().getObjectAt(0)).getOctets());
                }
            }
            info.add(signerInfo);

            List<X509Certificate> signerCertificates = certificates(signedData.getCertificates(), signer.getSID());
            if (signerCertificates.isEmpty()) {
                signerInfo.setCertificate(new X509Certificate[0]);
                signerInfo.setException(new ProviderException("signer certificate is absent"));
                continue;
            }
            X509Certificate target = signerCertificates.get(0);
            signerInfo.setCertificate(new X509Certificate[]{target});
            // built from the key alone, so an expired certificate leaves the signature itself valid
            try {
                signerInfo.setVerified(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider)
                        .build(target.getPublicKey())));
            } catch (Exception e) {
                signerInfo.setVerified(false);
            }
            signerInfo.setPolicyIdentifiers(policyIdentifiers(target));

            TimeStampInfo timeStampInfo = timeStampInfo(signer);
            signerInfo.setTimeStampInfo(timeStampInfo);

            Date time = timeStampInfo != null ? timeStampInfo.getTime()
                    : signerInfo.getSigningTime() != null ? signerInfo.getSigningTime() : new Date();
            verifyCertificateChain(signerInfo, target, allCertificates, time);
        }
        return info;
    }

    /**
     * Fills the signer's chain (its certificate, then the issuers), whether it ends at a trusted
     * certificate, whether each is valid at the time, and the certificate's online status: a
     * revoked certificate is not valid, a failed look-up is the signer's exception.
     */
    protected void verifyCertificateChain(Pkcs7SignerInfo signerInfo, X509Certificate target,
                                          List<X509Certificate> allCertificates, Date time) {
        List<X509Certificate> chain = chain(target, allCertificates);
        signerInfo.setCertificate(chain.toArray(new X509Certificate[0]));
        try {
            signerInfo.setCertificateVerified(trusted(chain));
        } catch (ProviderException e) {
            signerInfo.setException(e);
        }
        signerInfo.setCertificateValidAtSigningTime(validAt(chain, time));
        if (chain.size() > 1) {
            CertificateIdInfo status = status(target, chain.get(1));
            if (status.getException() != null) {
                signerInfo.setException(status.getException());
            }
            if (status.getRevokedStatusInfo() != null) {
                signerInfo.setRevokedStatusInfo(status.getRevokedStatusInfo());
                signerInfo.setCertificateValidAtSigningTime(false);
            }
        }
    }

    private TimeStampInfo timeStampInfo(SignerInformation signer) throws Exception {
        AttributeTable unsignedAttributes = signer.getUnsignedAttributes();
        Attribute attribute = unsignedAttributes == null ? null
                : unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        if (attribute == null) {
            return null;
        }
        TimeStampToken token = new TimeStampToken(new CMSSignedData(
                attribute.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
        TimeStampTokenInfo tokenInfo = token.getTimeStampInfo();

        TimeStampInfo info = new TimeStampInfo();
        info.setSignerId(token.getSID());
        info.setTsaPolicy(tokenInfo.getPolicy());
        info.setTime(tokenInfo.getGenTime());
        info.setHashAlgorithm(tokenInfo.getHashAlgorithm());
        info.setSerialNumber(tokenInfo.getSerialNumber());
        info.setTsa(tokenInfo.getTsa() == null ? null : tokenInfo.getTsa().toString());
        info.setMessageImprintAlgOID(tokenInfo.getMessageImprintAlgOID());
        info.setMessageImprintDigest(tokenInfo.getMessageImprintDigest());

        // the token's imprint is the hash of the signer's signature value
        MessageDigest digest = MessageDigest.getInstance(tokenInfo.getMessageImprintAlgOID().getId(), provider);
        info.setDigestVerified(Arrays.equals(digest.digest(signer.getSignature()), tokenInfo.getMessageImprintDigest()));

        List<X509Certificate> tsaCertificates = certificates(token.getCertificates(), token.getSID());
        if (tsaCertificates.isEmpty()) {
            info.setCertificate(new X509Certificate[0]);
            info.setException(new ProviderException("TSA certificate is absent"));
            return info;
        }
        X509Certificate tsaCertificate = tsaCertificates.get(0);
        try {
            info.setVerified(token.isSignatureValid(new JcaSimpleSignerInfoVerifierBuilder().setProvider(provider)
                    .build(tsaCertificate.getPublicKey())));
        } catch (Exception e) {
            info.setVerified(false);
        }
        List<X509Certificate> chain = chain(tsaCertificate, certificates(token.getCertificates(), null));
        info.setCertificate(chain.toArray(new X509Certificate[0]));
        try {
            info.setCertificateVerified(trusted(chain));
        } catch (ProviderException e) {
            info.setException(e);
        }
        info.setCertificateValidAtSigningTime(validAt(chain, tokenInfo.getGenTime()));
        if (chain.size() > 1) {
            CertificateIdInfo status = status(tsaCertificate, chain.get(1));
            if (status.getException() != null) {
                info.setException(status.getException());
            }
            if (status.getRevokedStatusInfo() != null) {
                info.setCertificateValidAtSigningTime(false);
            }
        }
        return info;
    }

    private List<X509Certificate> certificates(Store<X509CertificateHolder> store,
                                               Selector<X509CertificateHolder> selector) throws Exception {
        List<X509Certificate> list = new ArrayList<>();
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter().setProvider(provider);
        for (X509CertificateHolder holder : store.getMatches(selector)) {
            list.add(converter.getCertificate(holder));
        }
        return list;
    }

    /**
     * The certificate, then each issuer found among the given and the trusted certificates whose
     * key verifies it, up to a self-issued one.
     */
    private List<X509Certificate> chain(X509Certificate target, List<X509Certificate> candidates) {
        List<X509Certificate> chain = new ArrayList<>();
        chain.add(target);
        X509Certificate current = target;
        while (chain.size() < 10 && !current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
            X509Certificate issuer = issuer(current, candidates);
            if (issuer == null) {
                break;
            }
            chain.add(issuer);
            current = issuer;
        }
        return chain;
    }

    private X509Certificate issuer(X509Certificate certificate, List<X509Certificate> candidates) {
        List<X509Certificate> all = new ArrayList<>(candidates);
        try {
            all.addAll(Arrays.asList(trustedCertificateProvider.get(new CertificateMatch(certificate.getIssuerX500Principal()))));
        } catch (ProviderException ignore) {
            // the chain then ends early and is not trusted
        }
        for (X509Certificate candidate : all) {
            if (candidate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())) {
                try {
                    certificate.verify(candidate.getPublicKey(), provider);
                    return candidate;
                } catch (Exception ignore) {
                    // not this one
                }
            }
        }
        return null;
    }

    private boolean trusted(List<X509Certificate> chain) throws ProviderException {
        X509Certificate last = chain.get(chain.size() - 1);
        X500Principal subject = last.getSubjectX500Principal();
        for (X509Certificate trusted : trustedCertificateProvider.get(new CertificateMatch(subject))) {
            if (trusted.equals(last)) {
                return true;
            }
        }
        return false;
    }

    private boolean validAt(List<X509Certificate> chain, Date time) {
        try {
            for (X509Certificate certificate : chain) {
                certificate.checkValidity(time);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private CertificateIdInfo status(X509Certificate certificate, X509Certificate issuer) {
        CertificateIdInfo certId = new CertificateIdInfo(certificate, issuer);
        certificateStatusProvder.check(certId);
        return certId;
    }

    private List<String> policyIdentifiers(X509Certificate certificate) throws Exception {
        List<String> list = new ArrayList<>();
        CertificatePolicies policies = CertificatePolicies.fromExtensions(new JcaX509CertificateHolder(certificate).getExtensions());
        if (policies != null) {
            for (PolicyInformation policy : policies.getPolicyInformation()) {
                list.add(policy.getPolicyIdentifier().getId());
            }
        }
        return list;
    }
}
