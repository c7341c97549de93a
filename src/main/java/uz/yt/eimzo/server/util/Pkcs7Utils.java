/*
 * Works with CMS/PKCS#7 signed data through Bouncy Castle. It turns a detached signature plus its
 * content into an attached one, and merges the signers of two signatures over the same document
 * into one. It also checks a CA certificate's subject CN and a certificate's policy OIDs against
 * configured values. No private key is used: each rebuilt signer info is given the signature bytes
 * and signed attributes already present in the input. The injected provider supplies digests and
 * certificate conversion, the config supplies limits and allowed values, and the name splitter
 * parses subject names.
 */
package uz.yt.eimzo.server.util;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSAttributeTableGenerationException;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SimpleAttributeTableGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Store;
import org.bouncycastle.util.encoders.Hex;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.pkix.asn1.yt.YTObjectIdentifiers;

@SuppressWarnings("Duplicates")
public class Pkcs7Utils {
    /**
     * Used for the digest calculator and content digest in repack and for certificate conversion
     * in join2Pkcs7.
     */
    @Inject
    private Provider provider;
    @Inject
    Config config;
    @Inject
    X500NameUtil x500NameUtil;

    /**
     * Reads a detached signature, takes only its first signer, and writes an attached,
     * content-encapsulating signature to attachedP7sStream while the content streams through. Any
     * further signers in the input are not carried over. The caller owns the three streams passed
     * in.
     */
    public void repack(final InputStream detachedP7sStream, InputStream content, OutputStream attachedP7sStream) throws CMSException, OperatorCreationException, IOException, NoSuchAlgorithmException, NoSuchProviderException {

        CMSSignedData detachedSignature = new CMSSignedData(detachedP7sStream);
        SignerInformationStore signers = detachedSignature.getSignerInfos();

        Store certStore = detachedSignature.getCertificates();
        Iterator i = signers.getSigners().iterator();
        // An input with zero signers is rejected before anything is written.
        if (!i.hasNext()) {
            throw new IllegalArgumentException("No signer found");
        }

        SignerInformation signer = (SignerInformation) i.next();
        final byte[] signature = signer.getSignature();

        final AttributeTable signedAttributes = signer.getSignedAttributes();
        // This 32-byte placeholder remains when there are no signed attributes or no messageDigest
        // value, and it is then what the computed digest is compared against at the end.
        byte[] signerDigest = new byte[32];
        if (signedAttributes != null) {
            Attribute messageDigestAttr = signedAttributes.get(CMSAttributes.messageDigest);
            if (messageDigestAttr != null && messageDigestAttr.getAttrValues().getObjects().hasMoreElements()) {
                // The first messageDigest value is the content digest the signer committed to; it
                // is cast to an octet string, so a value of another type raises
                // ClassCastException.
                signerDigest = ((ASN1OctetString) messageDigestAttr.getAttrValues().getObjectAt(0).toASN1Primitive()).getOctets();
            }
        }
        AttributeTable unsignedAttributes = signer.getUnsignedAttributes();

        // The certificate is looked up by signer id in the detached signature's own store; next()
        // throws NoSuchElementException when nothing matches, and only the first match is used.
        Collection certCollection = certStore.getMatches(signer.getSID());
        Iterator certIt = certCollection.iterator();
        X509CertificateHolder signCertificate = (X509CertificateHolder) certIt.next();

        // Replays the existing signature instead of signing: when the generator asks for signature
        // bytes, it receives the original value, so the signed attributes must reach the output
        // unchanged for the result to match.
        ContentSigner nonSigner = new ContentSigner() {
            @Override
            public byte[] getSignature() {
                return signature;
            }

            @Override
            public OutputStream getOutputStream() {
                // Not used, but return a dummy stream to avoid exception
                return new ByteArrayOutputStream();
            }

            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                // Fixes the signature algorithm identifier written into the new signer info (the
                // same one join2Pkcs7 uses) rather than taking it from the input signer.
                return new AlgorithmIdentifier(YTObjectIdentifiers.uzdst_signature_1092_2009_alg_2_with_1106_2009_alg_2_param_A);
            }
        };

        CMSSignedDataStreamGenerator signatureGenerator = new CMSSignedDataStreamGenerator();
        signatureGenerator.addCertificates(certStore);
        JcaSignerInfoGeneratorBuilder signerInfoBuilder = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder()
                        .setProvider(provider)
                        .build());
        // Reusing the original signed attribute table keeps the messageDigest and the other signed
        // attributes as the signer recorded them, which the replayed signature relies on.
        signerInfoBuilder.setSignedAttributeGenerator(new SimpleAttributeTableGenerator(signedAttributes));
        if (unsignedAttributes != null) {
            signerInfoBuilder.setUnsignedAttributeGenerator(new SimpleAttributeTableGenerator(unsignedAttributes));
        }
        signatureGenerator.addSignerInfoGenerator(signerInfoBuilder.build(nonSigner, signCertificate));
        // Passing true makes the generator encapsulate the content, which is what turns the
        // detached signature into an attached one; bytes written to signatureStream become the
        // embedded content.
        OutputStream signatureStream = signatureGenerator.open(attachedP7sStream, true);

        // The content digest is computed by the injected provider as the content is read, for the
        // comparison below; getInstance throws if the provider does not know this digest name.
        MessageDigest digest = MessageDigest.getInstance("OZDST-1106-2009-2-A", provider);
        DigestInputStream digestInputStream = new DigestInputStream(content, digest);
        byte[] b = new byte[1024];
        int noOfBytes = 0;
        // Each chunk read through the DigestInputStream is both hashed and written into the
        // encapsulated content, so the content is read once; the loop ends when read returns -1.
        while ((noOfBytes = digestInputStream.read(b)) != -1) {
            signatureStream.write(b, 0, noOfBytes);
        }
        signatureStream.close();  // calculating signature

        // compare digests
        byte[] calculatedContentDigest = digest.digest();
        // This runs only after the stream is closed, so when the digests differ, the exception
        // comes after the attached encoding has already been written to attachedP7sStream.
        if (!Arrays.areEqual(calculatedContentDigest, signerDigest)) {
            throw new IllegalArgumentException("Calculated digest for content [" + Hex.toHexString(calculatedContentDigest) + "] does not match signerInfo digest [" + Hex.toHexString(signerDigest) + "]");
        }

    }


    /**
     * Builds one attached signature holding every signer of pkcs7A followed by every signer of
     * pkcs7B, plus both certificate stores, over the content embedded in pkcs7A. Each signer info
     * is rebuilt from its recorded digest, attributes and signature, then the combined set is
     * checked: at least two digests, total signers within the configured limit, and one digest
     * shared by all.
     */
    public byte[] join2Pkcs7(final byte[] pkcs7A, final byte[] pkcs7B) throws CMSException, CertificateEncodingException, OperatorCreationException, CertificateException, IOException {
        // One entry per signer, A's then B's, used by the count and equality checks after both
        // loops.
        List<byte[]> allHashes = new LinkedList<>();

        // Collects certificates and signer-info generators from both inputs; nothing is encoded
        // until generate is called at the end.
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

        CMSSignedData sdA = new CMSSignedData(pkcs7A);
        // This is null when pkcs7A is detached; that case is rejected only after both inputs have
        // been processed.
        final CMSTypedData signedContentA = sdA.getSignedContent();
        Store certStoreA = sdA.getCertificates();
        gen.addCertificates(certStoreA);

        SignerInformationStore signersA = sdA.getSignerInfos();
        Collection cA = signersA.getSigners();
        Iterator itA = cA.iterator();
        while (itA.hasNext()) {
            final SignerInformation signerA = (SignerInformation) itA.next();

            // Same placeholder rule as in repack: it remains when the signer has no messageDigest,
            // and it still counts toward allHashes.
            byte[] signerDigestA = new byte[32];

            final AttributeTable signedAttributesA = signerA.getSignedAttributes();
            if (signedAttributesA != null) {
                Attribute messageDigestAttrA = signedAttributesA.get(CMSAttributes.messageDigest);
                if (messageDigestAttrA != null && messageDigestAttrA.getAttrValues().getObjects().hasMoreElements()) {
                    signerDigestA = ((ASN1OctetString) messageDigestAttrA.getAttrValues().getObjectAt(0).toASN1Primitive()).getOctets();
                }
            }
            allHashes.add(signerDigestA);


            ByteArrayOutputStream baosDigA = new ByteArrayOutputStream();

            // Receives this signer's recorded digest and a scratch stream in place of a
            // provider-backed digest calculator; no content is hashed anywhere in this method.
            DigestCalculatorProvider digProviderA = new DummyDigestCalculatorProvider(baosDigA, signerDigestA);
            JcaSignerInfoGeneratorBuilder signerInfoGeneratorBuilderA = new JcaSignerInfoGeneratorBuilder(digProviderA);

            // Returns the original signed attributes unchanged so they stay consistent with the
            // signature replayed below.
            signerInfoGeneratorBuilderA.setSignedAttributeGenerator(new CMSAttributeTableGenerator() {
                public AttributeTable getAttributes(Map parameters) throws CMSAttributeTableGenerationException {
                    try {
                        return signedAttributesA;
                    } catch (Throwable t) {
                        throw new CMSAttributeTableGenerationException(t.getMessage());
                    }
                }
            });
            final AttributeTable unsignedAttributesA = signerA.getUnsignedAttributes();
            if (unsignedAttributesA != null) {
                signerInfoGeneratorBuilderA.setUnsignedAttributeGenerator(new CMSAttributeTableGenerator() {
                    public AttributeTable getAttributes(Map parameters) throws CMSAttributeTableGenerationException {
                        try {
                            return unsignedAttributesA;
                        } catch (Throwable t) {
                            throw new CMSAttributeTableGenerationException(t.getMessage());
                        }
                    }
                });
            }
            ByteArrayOutputStream baosSigA = new ByteArrayOutputStream();
            // Carries the existing signature bytes and the same fixed algorithm identifier as
            // repack; the scratch stream takes whatever the generator writes while "signing".
            ContentSigner contentSignerA = new DummyContentSigner(new AlgorithmIdentifier(YTObjectIdentifiers.uzdst_signature_1092_2009_alg_2_with_1106_2009_alg_2_param_A),
                    baosSigA, signerA.getSignature());

            List<X509Certificate> certChainA = new LinkedList<>();
            // Every certificate matching the signer id is converted, but only the first is passed
            // to build; an empty match makes get(0) throw IndexOutOfBoundsException.
            Collection<X509CertificateHolder> certsA = certStoreA.getMatches(signerA.getSID());
            Iterator<X509CertificateHolder> certItA = certsA.iterator();
            while (certItA.hasNext()) {
                X509CertificateHolder holderA = certItA.next();
                X509Certificate cerA = new JcaX509CertificateConverter().setProvider(provider).getCertificate(holderA);
                certChainA.add(cerA);
            }

            gen.addSignerInfoGenerator(signerInfoGeneratorBuilderA.build(contentSignerA, certChainA.get(0)));
        }

        // B's signers go through the same steps as A's; B's own content is never read, and only
        // pkcs7A's document is embedded.
        CMSSignedData sdB = new CMSSignedData(pkcs7B);
        Store certStoreB = sdB.getCertificates();
        gen.addCertificates(certStoreB);

        SignerInformationStore signersB = sdB.getSignerInfos();
        Collection cB = signersB.getSigners();
        Iterator itB = cB.iterator();
        while (itB.hasNext()) {
            final SignerInformation signerB = (SignerInformation) itB.next();

            byte[] signerDigestB = new byte[32];

            final AttributeTable signedAttributesB = signerB.getSignedAttributes();
            if (signedAttributesB != null) {
                Attribute messageDigestAttrB = signedAttributesB.get(CMSAttributes.messageDigest);
                if (messageDigestAttrB != null && messageDigestAttrB.getAttrValues().getObjects().hasMoreElements()) {
                    signerDigestB = ((ASN1OctetString) messageDigestAttrB.getAttrValues().getObjectAt(0).toASN1Primitive()).getOctets();
                }
            }
            allHashes.add(signerDigestB);


            ByteArrayOutputStream baosDigB = new ByteArrayOutputStream();

            DigestCalculatorProvider digProviderB = new DummyDigestCalculatorProvider(baosDigB, signerDigestB);
            JcaSignerInfoGeneratorBuilder signerInfoGeneratorBuilderB = new JcaSignerInfoGeneratorBuilder(digProviderB);
            signerInfoGeneratorBuilderB.setSignedAttributeGenerator(new CMSAttributeTableGenerator() {
                public AttributeTable getAttributes(Map parameters) throws CMSAttributeTableGenerationException {
                    try {
                        return signedAttributesB;
                    } catch (Throwable t) {
                        throw new CMSAttributeTableGenerationException(t.getMessage());
                    }
                }
            });
            final AttributeTable unsignedAttributesB = signerB.getUnsignedAttributes();
            if (unsignedAttributesB != null) {
                signerInfoGeneratorBuilderB.setUnsignedAttributeGenerator(new CMSAttributeTableGenerator() {
                    public AttributeTable getAttributes(Map parameters) throws CMSAttributeTableGenerationException {
                        try {
                            return unsignedAttributesB;
                        } catch (Throwable t) {
                            throw new CMSAttributeTableGenerationException(t.getMessage());
                        }
                    }
                });
            }
            ByteArrayOutputStream baosSigB = new ByteArrayOutputStream();
            ContentSigner contentSignerB = new DummyContentSigner(new AlgorithmIdentifier(YTObjectIdentifiers.uzdst_signature_1092_2009_alg_2_with_1106_2009_alg_2_param_A),
                    baosSigB, signerB.getSignature());

            List<X509Certificate> certChainB = new LinkedList<>();
            Collection<X509CertificateHolder> certsB = certStoreB.getMatches(signerB.getSID());
            Iterator<X509CertificateHolder> certItB = certsB.iterator();
            while (certItB.hasNext()) {
                X509CertificateHolder holderB = certItB.next();
                X509Certificate cerB = new JcaX509CertificateConverter().setProvider(provider).getCertificate(holderB);
                certChainB.add(cerB);
            }

            gen.addSignerInfoGenerator(signerInfoGeneratorBuilderB.build(contentSignerB, certChainB.get(0)));
        }

        // Fewer than two entries means fewer than two signers in total, for example A with one
        // signer and B with none.
        if (allHashes.size() < 2) {
            throw new IllegalArgumentException("MessageDigest not found");
        }
        // The limit comes from config and defaults to 3: with the default, 2 signers in A plus 2
        // in B (total 4) is rejected, while 2 plus 1 passes.
        if (signersA.size() + signersB.size() > config.getInteger("pkcs7.join.max.signers", 3)) {
            throw new IllegalArgumentException("Max signers count reached");
        }
        // Each digest is compared with the first, so all signers must carry the same
        // messageDigest; the first comparison is of the first entry with itself.
        for (Iterator<byte[]> it = allHashes.iterator(); it.hasNext(); ) {
            byte[] next = it.next();
            if (!Arrays.areEqual(allHashes.get(0), next)) {
                throw new IllegalArgumentException("MessageDigests are not the same");
            }
        }

        if (signedContentA == null) {
            throw new IllegalArgumentException("The first PKCS#7 holds no document");
        }
        // The cast expects the content object to be a byte array; any other type raises
        // ClassCastException.
        byte[] doc = (byte[])signedContentA.getContent();
        CMSTypedData sharedDoc = new CMSProcessableByteArray(doc);
        // Passing true embeds the document, so the joined result is attached.
        CMSSignedData sdjoined = gen.generate(sharedDoc, true);

        return sdjoined.getEncoded();
    }

    /**
     * Returns true when the subject CN equals, exactly and case-sensitively, one of the
     * comma-separated names in pkcs7.verify.allowed.cn; a subject with no CN gives false. Names
     * are not trimmed, so a space after a comma becomes part of the next name.
     */
    public boolean isTrustedCA(X509Certificate caCert) {
        boolean trusted = false;
        String[] allowedCNs = config.getString("pkcs7.verify.allowed.cn", "EXAMPLE TRUST CENTER,SAMPLE PERSON ONE,SAMPLE PERSON TWO,SAMPLE PERSON THREE,SAMPLE PERSON FOUR,TestCA").split(",");

        Map<String, String> rdn = x500NameUtil.split(caCert.getSubjectDN().getName());
        if (rdn.containsKey("CN")) {
            for (String acn : allowedCNs) {
                if (rdn.get("CN").equals(acn)) {
                    trusted = true;
                }
            }
        }
        return trusted;
    }

    /**
     * Counts how many allowedCpsSet OIDs appear in policyIdentifiers and judges the result by the
     * configured match policy. Example with allowed {A, B} and identifiers [A]: contains is 1 and
     * notContains is 1, so "any" gives true while "strict" and any other value give false. A null
     * list leaves both counts at 0, which passes "strict" and the default branch only for an empty
     * allowed set.
     */
    public boolean checkCertificatePolicy(List<String> policyIdentifiers, String [] allowedCpsSet) {
        boolean allowedCps = false;
        String cpsMatchPolicy = config.getString("pkcs7.verify.allowed.certificate.policies.match.policy", "any");

        if (!allowedCps) {
            int contains = 0;
            int notContains = 0;
            for (String aCpsOid : allowedCpsSet) {
                if (policyIdentifiers != null) {
                    if (policyIdentifiers.contains(aCpsOid)) {
                        contains++;
                    } else {
                        notContains++;
                    }
                }
            }
            // With a non-null list the two counts add up to the allowed-set length, so "strict"
            // and the default branch give the same answer.
            switch (cpsMatchPolicy) {
                case "any":
                    allowedCps = contains > 0;
                    break;
                case "strict":
                    allowedCps = contains == allowedCpsSet.length && notContains == 0;
                    break;
                default:
                    allowedCps = contains == allowedCpsSet.length;
                    break;
            }
        }
        return allowedCps;
    }
}
