/*
 * Verifies CMS/PKCS#7 signatures, either with the content embedded or with the document supplied
 * separately, and reduces the per-signer results to a single VerifyResult. Both entry points hand
 * the cryptographic and online status checks to DocumentOnlineVerifier. They then apply a strict
 * or a mild policy, chosen by the "pkcs7.verify.strict" setting, and judge each signer with
 * checkVerifyResult, which maps the first failed condition to a negative status code.
 * getSignerInfo separately parses a CMS structure without verifying it, collecting each signer's
 * certificate chain, signing time, digest, timestamp and certificate policy identifiers.
 */
package uz.yt.eimzo.server.service.pkcs7;

import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.cams.pki.dto.TimeStampInfo;
import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.pki.DocumentOnlineVerifier;
import uz.yt.eimzo.server.service.challenge.ChallengeStore;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.ExceptionUtils;
import uz.yt.eimzo.server.util.Pkcs7Utils;
import uz.yt.eimzo.server.util.X500NameUtil;

public class Pkcs7Service {

    private static final Logger LOG = Logger.getLogger(Pkcs7Service.class.getName());

    @Inject
    Config config;

    @Inject
    Provider provider;

    @Inject
    Pkcs7Utils pkcs7Utils;

    @Inject
    X500NameUtil x500NameUtil;

    @Inject
    DtoConverter dtoConverter;

    @Inject
    ChallengeStore challengeStore;

    @Inject
    ExceptionUtils exceptionUtils;

    @Inject
    CertificateStatusProvder certificateStatusProvder;

    @Inject
    TrustedCertificateProvider trustedCertificateProvider;
        
    public VerifyResult verifyAttached(byte[] pkcs7cms) throws Exception {

        DocumentOnlineVerifier verifier = new DocumentOnlineVerifier(provider, trustedCertificateProvider, certificateStatusProvder);

        Pkcs7Info info = verifier.verifyPkcs7WithTimeStampAttached(pkcs7cms);

        byte[] document = info.getDocument();

        // A null document means the CMS carried no encapsulated content, which the attached form
        // rejects before any signer is judged.
        if(document == null) {
            throw new IllegalArgumentException("no document in signed content");
        }

		// Only the exact string "yes" selects strict mode; the default "no", or any other value
		// such as "YES", falls through to the mild check.
		boolean strictCheck = config.getString("pkcs7.verify.strict", "no").equals("yes");
		if (strictCheck) {
			return strictCheck(info);
		} else {
			return mildCheck(info);
		}
    }

	/**
	 * Returns the failure of the first signer, in the info's iteration order, for which
	 * checkVerifyResult reports one; if every signer passes, the whole info is returned with
	 * status 1. A signer lacking a timestamp or certificate makes checkVerifyResult throw, and
	 * that exception leaves this method.
	 */
	private VerifyResult strictCheck(Pkcs7Info info) {
		for(Pkcs7SignerInfo si : info) {
			VerifyResult vr = checkVerifyResult(si);
			if (vr != null) {
				return vr;
			}
		}
		return new VerifyResult(info);
	}

	/**
	 * Behaves exactly like strictCheck unless two or more signers share the same serial number and
	 * issuer. In that case each signer id needs only one passing signature: the passing ones are
	 * kept in a new info, and the failing duplicates are reported alongside a success result.
	 */
	private VerifyResult mildCheck(Pkcs7Info info) {
		if (info.size() <= 1) {
			return strictCheck(info);
		}
		
		boolean hasDuplicates = false;
		Set<String> uniqSignerIDSet = new TreeSet<String>();
		for (Pkcs7SignerInfo si : info) {
			// The key joins the serial number in hex with the issuer name, so serial 255 from
			// issuer X gives "ff@X"; the first repeated key ends the scan.
			String signerId = si.getSignerId().getSerialNumber().toString(16) + "@" + si.getSignerId().getIssuer().toString();
			
			if (uniqSignerIDSet.contains(signerId)) {
				hasDuplicates = true;
				break;
			}
			
			uniqSignerIDSet.add(signerId);
		}
		
		if(!hasDuplicates) {
			return strictCheck(info);
		}
		
		Pkcs7Info uniqInfo = new Pkcs7Info();

		if (info.getDocument() != null) {
			uniqInfo.setDocument(info.getDocument());
		}

		if(info.getCertificates() != null) {
			for (X509Certificate c : info.getCertificates()) {
				uniqInfo.addCertificates(c);
			}
		}

		Map<String, List<AbstractMap.SimpleEntry<Pkcs7SignerInfo, VerifyResult>>> verifResultMap = new HashMap<String, List<AbstractMap.SimpleEntry<Pkcs7SignerInfo,VerifyResult>>>();
		List<FailedSignerInfoResult> failedDuplicateSignerInfoList = new LinkedList<FailedSignerInfoResult>();
		
		// Every signer is checked here, duplicated or not, and results are grouped by signer id; a
		// null result means the signer passed.
		for (Pkcs7SignerInfo si : info) {
			String signerId = si.getSignerId().getSerialNumber().toString(16) + "@" + si.getSignerId().getIssuer().toString();

			VerifyResult vr = checkVerifyResult(si);
			
			if (!verifResultMap.containsKey(signerId)) {
				verifResultMap.put(signerId, new LinkedList<AbstractMap.SimpleEntry<Pkcs7SignerInfo,VerifyResult>>());
			}

			verifResultMap.get(signerId).add(new AbstractMap.SimpleEntry<Pkcs7SignerInfo, VerifyResult>(si, vr));
		}
		
		// Example: for signers A, A and B, where the first A fails with -10 and the others pass,
		// the result holds the second A and B, plus one -10 entry in the failed list. If both A
		// entries failed, the first A failure is returned instead. When several groups fail, which
		// one is reported depends on HashMap key order, which is unspecified.
		for(String signerID : verifResultMap.keySet()) {
			VerifyResult failedVerifyResult = null;
			boolean hasSuccessResult = false;
			
			for (AbstractMap.SimpleEntry<Pkcs7SignerInfo, VerifyResult> e : verifResultMap.get(signerID)) {
				if(e.getValue() == null) {
					uniqInfo.add(e.getKey());
					hasSuccessResult = true;
				} else {
					if (failedVerifyResult == null) {
						failedVerifyResult = new VerifyResult(e.getValue().getStatus(), e.getValue().getMessage(), e.getKey());
					}
					failedDuplicateSignerInfoList.add(new FailedSignerInfoResult(e.getValue().getStatus(), e.getValue().getMessage(), e.getKey()));
				}
			}
			
			if (!hasSuccessResult) {
				return failedVerifyResult;
			}
		}
		
		return new VerifyResult(uniqInfo, failedDuplicateSignerInfoList);
	}

    public VerifyResult verifyDetached(byte[] document, byte[] pkcs7cms) throws Exception {

        DocumentOnlineVerifier verifier = new DocumentOnlineVerifier(provider, trustedCertificateProvider, certificateStatusProvder);

        // Unlike the attached path, no null-document check is made here before choosing strict or
        // mild checking.
        Pkcs7Info info = verifier.verifyPkcs7WithTimeStampDetached(pkcs7cms, document);

		boolean strictCheck = config.getString("pkcs7.verify.strict", "no").equals("yes");
		if (strictCheck) {
			return strictCheck(info);
		} else {
			return mildCheck(info);
		}

    }

	/**
	 * Returns null when the signer passes; otherwise it returns a negative code for the first
	 * failed condition. The order is: signature, signer certificate, validity at signing time,
	 * status lookup error, the same four for the timestamp, then certificate policy, then the
	 * issuing CA. A missing timestamp or an empty certificate array is thrown as
	 * IllegalArgumentException rather than returned.
	 */
	private VerifyResult checkVerifyResult(Pkcs7SignerInfo si) {
		TimeStampInfo tsi = si.getTimeStampInfo();
		if (tsi == null) {
			throw new IllegalArgumentException("timestamp is required");
		}
		

        if (si.getCertificate().length == 0) {
        	throw new IllegalArgumentException("signer certificate is absent");
        }


		if (!si.isVerified()) {
			return new VerifyResult(-10, "signature is not valid", si);
		}
		
		if (!si.isCertificateVerified()) {
			return new VerifyResult(-11, "certificate is not valid", si);
		}
		
		if (!si.isCertificateValidAtSigningTime()) {
			return new VerifyResult(-12, "certificate is not valid at signing time", si);
		}

		{
			// An exception recorded on the signer info means the certificate status could not be
			// determined, which counts as a failure even though the checks above passed.
			Exception ex = si.getException();
			if (ex != null) {
				return new VerifyResult(-1, "failed to check certificate state: " + exceptionUtils.sprint(ex), si);
			}
		}

		if (!tsi.isVerified()) {
			return new VerifyResult(-21, "timestamp signature is not valid", si);
		}

		if (!tsi.isDigestVerified()) {
			return new VerifyResult(-21, "timestamp digest is not valid", si);
		}

		if (!tsi.isCertificateVerified()) {
			return new VerifyResult(-22, "timestamp certificate is not valid", si);
		}
		
		if (!tsi.isCertificateValidAtSigningTime()) {
			return new VerifyResult(-23, "timestamp certificate is not valid at signing time", si);
		}

		{
			Exception ex = tsi.getException();
			if (ex != null) {
				return new VerifyResult(-20, "failed to check timestamp certificate state: " + exceptionUtils.sprint(ex), si);
			}
		}



		// The policy check passes if the signer's policy identifiers match the first configured
		// set, or failing that the second. Each setting is a comma-separated list of OIDs with the
		// shown default, and the matching rule lives in Pkcs7Utils.checkCertificatePolicy.
		boolean allowedCps = false;

		if (!allowedCps) {

			String[] allowedCpsSet1 = config.getString("pkcs7.verify.allowed.certificate.policies.set.1",
					"1.2.860.3.2.2.1.2.1,"
					+ "1.2.860.3.2.2.1.2.2,"
					+ "1.2.860.3.2.2.1.2.3,"
					+ "1.2.860.3.2.2.1.2.4").split(",");

			allowedCps = pkcs7Utils.checkCertificatePolicy(si.getPolicyIdentifiers(), allowedCpsSet1);
		}

		if (!allowedCps) {

			String[] allowedCpsSet2 = config.getString("pkcs7.verify.allowed.certificate.policies.set.2",
			"1.3.6.1.4.1.46709.1.2.1,"
			+ "1.3.6.1.4.1.46709.1.2.2,"
			+ "1.3.6.1.4.1.46709.1.2.3,"
			+ "1.3.6.1.4.1.46709.1.2.4").split(",");

			allowedCps = pkcs7Utils.checkCertificatePolicy(si.getPolicyIdentifiers(), allowedCpsSet2);
		}
		
		if (!allowedCps) {
			return new VerifyResult(-24, "certificate policy is invalid", si);
		}

		// Element 1 of the certificate array is taken as the issuer of the signer certificate at
		// element 0; with only the signer certificate present, this CA check is skipped.
		if (si.getCertificate() != null && si.getCertificate().length > 1) {
			X509Certificate caCert = si.getCertificate()[1];
			if (!pkcs7Utils.isTrustedCA(caCert)) {
				return new VerifyResult(-25, "ca certificate is not allowed in verification process", si);
			}
		}

		return null;
	}

    /**
     * Parses the CMS structure without verifying any signature and returns one Pkcs7SignerInfo per
     * signer, in the order the signer store yields them. Errors while reading a signer's
     * attributes are logged and stored via setException rather than thrown, so one bad signer does
     * not stop the others.
     */
    public List<Pkcs7SignerInfo> getSignerInfo(byte[] pkcs7cms) throws Exception {
        List<Pkcs7SignerInfo> signres = new LinkedList<Pkcs7SignerInfo>();
        
        CMSSignedData sp = new CMSSignedData(pkcs7cms);

        Store certStore = sp.getCertificates();
        SignerInformationStore signers = sp.getSignerInfos();
		Collection allCerts = certStore.getMatches(null);

        Collection  c = signers.getSigners();
        Iterator    it = c.iterator();
        
        while (it.hasNext())
        {
            SignerInformation   signer = (SignerInformation)it.next();
            Pkcs7SignerInfo signerInfo = new Pkcs7SignerInfo(signer.getSID());
            signerInfo.setSignature(signer.getSignature());

            // The chain holds at most two certificates: the one matching the signer id, then the
            // first other certificate in the CMS, compared by serial number only, whose public key
            // verifies it. Candidates that fail verification are logged and skipped; with no match
            // for the signer id the chain stays empty.
            Collection                      certCollection = certStore.getMatches(signer.getSID());
            Iterator<X509CertificateHolder> certIt         = certCollection.iterator();
            
            List<X509Certificate> chain = new LinkedList<X509Certificate>();
            
            if(certIt.hasNext()) {
            	try {
					X509Certificate cer = new JcaX509CertificateConverter().setProvider(provider).getCertificate(certIt.next());
					chain.add(cer);
					
					Iterator<X509CertificateHolder> allCertIt = allCerts.iterator();
					while (allCertIt.hasNext()) {
						X509Certificate icer = new JcaX509CertificateConverter().setProvider(provider).getCertificate(allCertIt.next());
						if (!icer.getSerialNumber().equals(cer.getSerialNumber())) {
								try {
									cer.verify(icer.getPublicKey());
									chain.add(icer);
									break;
								} catch (Throwable t) {
									LOG.log(Level.WARNING, exceptionUtils.sprint(t));
								}
							}
						}
				} catch (Throwable t) {
					LOG.log(Level.WARNING, exceptionUtils.sprint(t));	
				}
            }

            signerInfo.setCertificate(chain.toArray(new X509Certificate[0]));
            
            try {
                AttributeTable              signedAttr = signer.getSignedAttributes();
                if(signedAttr != null) {

                    try{
                        Attribute signingTimeAttr = signedAttr.get(CMSAttributes.signingTime);
                        if (signingTimeAttr != null) {
                            // Only UTCTime values are read; if the attribute has several, the last
                            // one wins. Errors here are logged without marking the signer as
                            // failed.
                            Enumeration en = signingTimeAttr.getAttrValues().getObjects();
                            while (en.hasMoreElements()) {
                                Object obj = en.nextElement();
                                if (obj instanceof ASN1UTCTime) {
                                    ASN1UTCTime asn1Time = (ASN1UTCTime) obj;
                                    signerInfo.setSigningTime(asn1Time.getDate());
                                } else if (obj instanceof DERUTCTime) {
                                    DERUTCTime derTime = (DERUTCTime) obj;
                                    signerInfo.setSigningTime(derTime.getDate());
                                }
                            }
                        }
                    } catch(Throwable t) {
                        LOG.log(Level.WARNING, exceptionUtils.sprint(t));
                    }

                    Attribute					messageDigestAttr = signedAttr.get(CMSAttributes.messageDigest);
                    // The digest is taken from the first value of the messageDigest attribute; a
                    // value that is not an octet string throws into the outer catch.
                    if(messageDigestAttr != null  && messageDigestAttr.getAttrValues().getObjects().hasMoreElements()) {
                        signerInfo.setDigest(((ASN1OctetString) messageDigestAttr.getAttrValues().getObjectAt(0).toASN1Primitive()).getOctets());
                    }
                }
                
                AttributeTable unsignedAttr = signer.getUnsignedAttributes();
                if(unsignedAttr != null) {
                    
                    Attribute timeStampTokenAttr = unsignedAttr.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
                    if(timeStampTokenAttr != null) {
                        Enumeration en = timeStampTokenAttr.getAttrValues().getObjects();
                        while(en.hasMoreElements()){
                            Object obj = en.nextElement();
                            // Each value of the timestamp attribute is re-encoded and parsed as a
                            // timestamp token, and the last one is kept. A malformed token lands
                            // in the outer catch and is recorded as the signer's exception.
                            if(obj instanceof ASN1Sequence){
                                CMSSignedData signedData = new CMSSignedData(((ASN1Sequence) obj).getEncoded());
                                TimeStampToken tst = new TimeStampToken(signedData);
                                signerInfo.setTimeStampInfo(getTimeStampInfo(tst));
                            }
                        }
                    }
                }
                signerInfo.setUnsignedAttributes(signer.getUnsignedAttributes());

                try {
                    // An empty chain makes this index throw, which the outer catch records; an
                    // IOException from parsing the extension is only logged, leaving the policy
                    // identifiers unset.
                    List<String> policyIdentifiers = getPolicyIdentifiers(signerInfo.getCertificate()[0]);
                    signerInfo.setPolicyIdentifiers(policyIdentifiers);
                } catch (IOException e) {
                    LOG.log(Level.WARNING, exceptionUtils.sprint(e));
                }

            } catch(Exception e) {
                LOG.log(Level.WARNING, exceptionUtils.sprint(e));
                signerInfo.setException(e);
            }
            signres.add(signerInfo);
        }

        return signres;
    }

    /**
     * Returns the policy OIDs in extension order, or an empty list when the certificatePolicies
     * extension is absent. getExtensionValue returns the value still wrapped in a DER OCTET
     * STRING, so it is unwrapped first and the inner bytes are read as a sequence of
     * PolicyInformation.
     */
    private List<String> getPolicyIdentifiers(X509Certificate cert) throws IOException {

        byte[] certificatePolicies = cert.getExtensionValue(Extension.certificatePolicies.getId());
        if (certificatePolicies == null) {
            return Collections.emptyList();
        }

        DEROctetString oct        = (DEROctetString)(new ASN1InputStream(new ByteArrayInputStream(certificatePolicies))).readObject();
        ASN1Sequence   seq        = (ASN1Sequence)(new ASN1InputStream(new ByteArrayInputStream(oct.getOctets()))).readObject();

        List<String>   policyIdentifiers = new ArrayList<String>();
        for (int ii = 0; ii < seq.size(); ii++) {
            PolicyInformation policyInfo = PolicyInformation.getInstance(seq.getObjectAt(ii));
            policyIdentifiers.add(policyInfo.getPolicyIdentifier().getId());
        }

        return policyIdentifiers;
    }

    /**
     * Copies the token's TSTInfo fields and builds the TSA chain the same way as for signers: the
     * certificate matching the token's signer id, then the first other certificate whose key
     * verifies it. The TSA name is kept as its string form, or null when the token names none.
     */
    private TimeStampInfo getTimeStampInfo(TimeStampToken token) {
        TimeStampInfo info = new TimeStampInfo();
        info.setSignerId(token.getSID());
        info.setTsaPolicy(token.getTimeStampInfo().getPolicy());
        info.setTime(token.getTimeStampInfo().getGenTime());
        info.setHashAlgorithm(token.getTimeStampInfo().getHashAlgorithm());
        info.setSerialNumber(token.getTimeStampInfo().getSerialNumber());
        info.setTsa(token.getTimeStampInfo().getTsa() == null ? null : token.getTimeStampInfo().getTsa().toString());

        info.setMessageImprintAlgOID(token.getTimeStampInfo().getMessageImprintAlgOID());
        info.setMessageImprintDigest(token.getTimeStampInfo().getMessageImprintDigest());
        
        Collection allCerts = token.getCertificates().getMatches(null);
		Collection cs = token.getCertificates().getMatches(token.getSID());
		Iterator<X509CertificateHolder> iter = cs.iterator();
		
		List<X509Certificate> chain = new LinkedList<X509Certificate>();
		
		if(iter.hasNext()) {
			try {
					X509Certificate cer = new JcaX509CertificateConverter().setProvider(provider).getCertificate(iter.next());
					chain.add(cer);
					
					Iterator<X509CertificateHolder> allCertIt = allCerts.iterator();
					while (allCertIt.hasNext()) {
						X509Certificate icer = new JcaX509CertificateConverter().setProvider(provider).getCertificate(allCertIt.next());
						if (!icer.getSerialNumber().equals(cer.getSerialNumber())) {
								try {
									cer.verify(icer.getPublicKey());
									chain.add(icer);
									
									break;
								} catch (Throwable t) {
									LOG.log(Level.WARNING, exceptionUtils.sprint(t));
								}
							}
						}
				} catch (Throwable t) {
					LOG.log(Level.WARNING, exceptionUtils.sprint(t));	
				}
            }
		
		info.setCertificate(chain.toArray(new X509Certificate[0]));
        return info;
    }
}
