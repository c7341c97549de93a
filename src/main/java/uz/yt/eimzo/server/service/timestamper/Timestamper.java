/*
 * Adds RFC 3161 signature timestamp tokens to the signers of a CMS signed message and re-encodes
 * it, reporting each signer it changed. timestampPkcs7 parses the input and rejects it when it has
 * more signers than the configured limit. For each signer that lacks a token, it collects the
 * signing time, digest and certificate, asks the injected token provider for a token over the
 * signature bytes, and appends that token as an unsigned attribute. The new signers then replace
 * the old ones in the original data. timestampData requests a token over arbitrary bytes.
 */
package uz.yt.eimzo.server.service.timestamper;

import com.google.inject.Inject;

import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1UTCTime;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTCTime;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.Attributes;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Store;

import uz.yt.cams.pki.provider.TimeStampTokenProvider;
import uz.yt.eimzo.server.conf.Config;

public class Timestamper {

    /**
     * Guice fills these fields by injection, so they stay null if the class is built with new
     * outside the injector.
     */
    @Inject
    Config config;
    @Inject
    Provider provider;
    @Inject
    TimeStampTokenProvider timeStampTokenProvider;

    /**
     * Throws on unparseable CMS, too many signers, a signer with no matching certificate, or a
     * token provider failure; no partial result is returned.
     */
    public TimestampPkcs7Status timestampPkcs7(byte[] pkcs7cms) throws Exception {
        List<TimestampedSignerInfo> timestampedSignerInfos = new LinkedList<TimestampedSignerInfo>();
        List<SignerInformation> newSigners = new LinkedList<SignerInformation>();
        CMSSignedData signedData = new CMSSignedData(pkcs7cms);
        Store certStore = signedData.getCertificates();
        SignerInformationStore signers = signedData.getSignerInfos();
        Collection signerList = signers.getSigners();
        // The limit defaults to 5 when the key is absent. With that default, 6 signers fail before
        // any token is requested, while 5 pass.
        if (signerList.size() > config.getInteger("timestamper.signers.count.limit", 5))
            throw new IllegalArgumentException("signers count limit reached");
        for (SignerInformation signer : (Collection<SignerInformation>) signerList) {
            Collection certCollection = certStore.getMatches(signer.getSID());
            Iterator certIt = certCollection.iterator();
            // Uses the first certificate that matches the signer identifier; if nothing matches,
            // next() throws NoSuchElementException.
            X509CertificateHolder cert = (X509CertificateHolder) certIt.next();

            AttributeTable unsignedAttributes = signer.getUnsignedAttributes();
            if (unsignedAttributes != null) {
                Attribute tstAttr = unsignedAttributes.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
                if (tstAttr != null) {
                    // signer already timestamped, keep it unchanged
                    newSigners.add(signer);
                    // Such a signer adds no TimestampedSignerInfo entry, so the returned list
                    // covers only newly timestamped signers.
                    continue;
                }
            }

            TimestampedSignerInfo tsi = new TimestampedSignerInfo();
            AttributeTable signedAttributeTable = signer.getSignedAttributes();
            if (signedAttributeTable != null) {
                Attribute signingTimeAttr = signedAttributeTable.get(CMSAttributes.signingTime);
                if (signingTimeAttr != null) {
                    Enumeration en = signingTimeAttr.getAttrValues().getObjects();
                    // Every value is scanned and the last UTC time value wins; values of other
                    // types are skipped, which can leave signingTime null.
                    while (en.hasMoreElements()) {
                        Object obj = en.nextElement();
                        if (obj instanceof ASN1UTCTime) {
                            ASN1UTCTime asn1Time = (ASN1UTCTime) obj;
                            tsi.setSigningTime(asn1Time.getDate());
                        } else if (obj instanceof DERUTCTime) {
                            DERUTCTime derTime = (DERUTCTime) obj;
                            tsi.setSigningTime(derTime.getDate());
                        }
                    }
                }
                Attribute messageDigestAttr = signedAttributeTable.get(CMSAttributes.messageDigest);
                // Only the first value is read; a value that is not an OCTET STRING raises
                // ClassCastException.
                if (messageDigestAttr != null && messageDigestAttr.getAttrValues().getObjects().hasMoreElements()) {
                    tsi.setMessageDigest(((ASN1OctetString) messageDigestAttr.getAttrValues().getObjectAt(0).toASN1Primitive()).getOctets());
                }
            }

            // Converts the BouncyCastle holder into a JCA certificate using the injected provider.
            X509Certificate cer = new JcaX509CertificateConverter().setProvider(provider).getCertificate(cert);
            tsi.setCertificate(cer);

            // The token is requested over the signature value itself, which binds the token to
            // this signer's signature.
            TimeStampToken token = timeStampTokenProvider.get(signer.getSignature());

            ASN1EncodableVector vector = new ASN1EncodableVector();
            // Existing unsigned attributes are carried over, so the token is added next to them
            // rather than replacing them.
            if (unsignedAttributes != null)
                vector = unsignedAttributes.toASN1EncodableVector();
            ASN1ObjectIdentifier oid = PKCSObjectIdentifiers.id_aa_signatureTimeStampToken;
            // The token encoding is parsed back into ASN.1 and wrapped in a one-element SET, since
            // CMS attribute values are sets.
            ASN1Encodable signatureTimeStamp = new Attribute(oid, new DERSet(
                    ASN1Primitive.fromByteArray(token.getEncoded())));
            vector.add(signatureTimeStamp);
            Attributes newUnsignedAttributes = new Attributes(vector);

            // Only the unsigned attributes change; the signed attributes and the signature stay as
            // they were, so the original signature still verifies.
            SignerInformation newSigner = SignerInformation.replaceUnsignedAttributes(signer,
                    new AttributeTable(newUnsignedAttributes));
            newSigners.add(newSigner);
            timestampedSignerInfos.add(tsi);
        }

        // Only the signer infos change, and newSigners keeps the input signer order, including
        // signers that were left untouched.
        CMSSignedData timestamped = CMSSignedData.replaceSigners(signedData, new SignerInformationStore(newSigners));
        return new TimestampPkcs7Status(timestamped.getEncoded(), timestampedSignerInfos);
    }

    public byte[] timestampData(byte[] data) throws Exception {
        TimeStampToken token = timeStampTokenProvider.get(data);
        return token.getEncoded();
    }

}
