/*
 * Starts a test PKI and a server configured for it, drives each signature endpoint over HTTP and
 * checks the answers with Bouncy Castle. Helpers fetch a fresh challenge and timestamp a signature
 * through /frontend/timestamp/pkcs7. Another helper hashes with the BC provider's GOST3411 to
 * compare digests. Tests cover one-time sign-in and its failure codes, and timestamping data and
 * each signer once. They also cover attached and detached verification, signer info with and
 * without a TSA name, making an attached signature, joining signers and hashing.
 */
package uz.yt.eimzo.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.PkiServer;

/**
 * Sign-in, timestamping, verifying, signer info, repacking, joining and hashing with direct OCSP
 * and TSA against the test PKI's stand-ins.
 */
public class SignatureJobsTest {

    static File keys;

    @BeforeClass
    public static void start() throws Exception {
        keys = TestServer.startPki();
        TestServer.start(TestServer.directConfig(keys));
    }

    static String challenge() throws Exception {
        return TestServer.get("/frontend/challenge").json().get("challenge").getAsString();
    }

    static String timestamped(String pkcs7) throws Exception {
        return TestServer.postFrom("/frontend/timestamp/pkcs7", pkcs7).json().get("pkcs7b64").getAsString();
    }

    /**
     * The GOST3411 digest from the BC provider, against which the server's data digests and
     * timestamp imprints are compared.
     */
    static byte[] gost(String data) throws Exception {
        return MessageDigest.getInstance("GOST3411", "BC").digest(data.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void signsInOnceWithASignedChallenge() throws Exception {
        String signed = TestServer.sign(keys, "user1", challenge(), true);
        JsonObject answer = TestServer.postFrom("/backend/auth", signed).json();
        assertEquals(1, answer.get("status").getAsInt());
        assertEquals("User One", answer.getAsJsonObject("subjectCertificateInfo").getAsJsonObject("subjectName").get("CN").getAsString());

        // Replaying the same signed challenge answers -20, as the challenge was used up by the
        // first sign-in.
        assertEquals(-20, TestServer.postFrom("/backend/auth", signed).json().get("status").getAsInt());
    }

    @Test
    public void refusesBadSignInsWithTheirStatus() throws Exception {
        // the signature value no longer matches the challenge it signs
        byte[] tampered = Base64.decode(TestServer.sign(keys, "user1", challenge(), true));
        // Scans each offset where a full signature-length window fits. Wherever the raw signature
        // bytes occur, the low bit of their sixth byte is flipped. A signature found at offset 300
        // changes byte 305, and the structure around it is untouched.
        byte[] signature = new CMSSignedData(tampered).getSignerInfos().getSigners().iterator().next().getSignature();
        for (int i = 0; i + signature.length <= tampered.length; i++) {
            if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(tampered, i, i + signature.length), signature)) {
                tampered[i + 5] ^= 1;
            }
        }
        // A broken signature value gives -10, and a revoked signer's certificate gives -12.
        assertEquals(-10, TestServer.postFrom("/backend/auth", Base64.toBase64String(tampered)).json().get("status").getAsInt());
        assertEquals(-12, TestServer.postFrom("/backend/auth", TestServer.sign(keys, "revoked", challenge(), true)).json().get("status").getAsInt());
        // Sent with post instead of postFrom, a well-signed challenge is refused with HTTP 400
        // rather than a status.
        assertEquals(400, TestServer.post("/backend/auth", TestServer.sign(keys, "user1", challenge(), true)).code);
    }

    @Test
    public void timestampsData() throws Exception {
        String data = Base64.toBase64String("some data".getBytes(StandardCharsets.UTF_8));
        // The data endpoint takes the Base64 body and returns a bare token whose imprint is the
        // GOST hash of the decoded bytes.
        String token = TestServer.post("/frontend/timestamp/data", data).json().get("tstb64").getAsString();
        TimeStampToken tst = new TimeStampToken(new CMSSignedData(Base64.decode(token)));
        assertArrayEquals(gost("some data"), tst.getTimeStampInfo().getMessageImprintDigest());
    }

    @Test
    public void timestampsEachSignerOnce() throws Exception {
        JsonObject answer = TestServer.postFrom("/frontend/timestamp/pkcs7", TestServer.sign(keys, "user1", "document", true)).json();
        assertEquals(1, answer.getAsJsonArray("timestampedSignerList").size());
        String pkcs7 = answer.get("pkcs7b64").getAsString();
        SignerInformation signer = new CMSSignedData(Base64.decode(pkcs7)).getSignerInfos().getSigners().iterator().next();
        // The token lands in the signer's unsigned attributes.
        assertTrue(signer.getUnsignedAttributes() != null);

        JsonObject again = TestServer.postFrom("/frontend/timestamp/pkcs7", pkcs7).json();
        // Timestamping the result again adds none, since its one signer already has a token.
        assertEquals(0, again.getAsJsonArray("timestampedSignerList").size());
    }

    @Test
    public void verifiesAttachedTimestampedSignatures() throws Exception {
        JsonObject answer = TestServer.post("/backend/pkcs7/verify/attached", timestamped(TestServer.sign(keys, "user1", "document", true))).json();
        assertEquals(1, answer.get("status").getAsInt());
        assertEquals(Base64.toBase64String("document".getBytes(StandardCharsets.UTF_8)),
                answer.getAsJsonObject("pkcs7Info").get("documentBase64").getAsString());

        TestServer.Response untimestamped = TestServer.post("/backend/pkcs7/verify/attached", TestServer.sign(keys, "user1", "document", true));
        // Attached verification requires a timestamp; without one the answer is HTTP 400 with
        // "timestamp is required" in the body.
        assertEquals(400, untimestamped.code);
        assertTrue(untimestamped.body.contains("timestamp is required"));

        JsonObject revoked = TestServer.post("/backend/pkcs7/verify/attached", timestamped(TestServer.sign(keys, "revoked", "document", true))).json();
        // Revocation is reported as -12 here, as at sign-in.
        assertEquals(-12, revoked.get("status").getAsInt());
    }

    @Test
    public void verifiesDetachedTimestampedSignatures() throws Exception {
        String data = Base64.toBase64String("document".getBytes(StandardCharsets.UTF_8));
        String pkcs7 = timestamped(TestServer.sign(keys, "user2", "document", false));
        // The detached endpoint takes the Base64 data and the signature joined by '|'; other data
        // gives -10, like a broken signature.
        assertEquals(1, TestServer.post("/backend/pkcs7/verify/detached", data + "|" + pkcs7).json().get("status").getAsInt());

        String other = Base64.toBase64String("other".getBytes(StandardCharsets.UTF_8));
        assertEquals(-10, TestServer.post("/backend/pkcs7/verify/detached", other + "|" + pkcs7).json().get("status").getAsInt());
    }

    @Test
    public void showsSignerInfo() throws Exception {
        JsonArray signers = TestServer.post("/backend/pkcs7/info", timestamped(TestServer.sign(keys, "user1", "document", true)))
                .json().getAsJsonArray("signers");
        assertEquals(1, signers.size());
        JsonObject signer = signers.get(0).getAsJsonObject();
        // digest is the lowercase hex GOST hash of the signed content.
        assertEquals(Hex.toHexString(gost("document")), signer.get("digest").getAsString());
        // The TSA name comes back as text containing the test TSA's name.
        assertTrue(signer.getAsJsonObject("timeStampInfo").get("tsa").getAsString().contains("Test TSA"));
    }

    @Test
    public void showsTimestampsThatNameNoTsa() throws Exception {
        CMSSignedData signed = new CMSSignedData(Base64.decode(TestServer.sign(keys, "user1", "document", true)));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        // the test TSA, leaving out the optional TSA name as many TSAs do
        TimeStampToken token = new TimeStampResponse(new PkiServer(keys).timestamp(new TimeStampRequestGenerator().generate(
                TSPAlgorithms.GOST3411, MessageDigest.getInstance("GOST3411", "BC").digest(signer.getSignature())).getEncoded(), false))
                .getTimeStampToken();
        // Replaces all unsigned attributes with just this token, whose imprint is the GOST hash of
        // the signature value, as a signature timestamp's is.
        signer = SignerInformation.replaceUnsignedAttributes(signer, new AttributeTable(new Attribute(
                PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(token.toCMSSignedData().toASN1Structure()))));
        // Rebuilds the signed data around the one replaced signer.
        String pkcs7 = Base64.toBase64String(CMSSignedData.replaceSigners(signed, new SignerInformationStore(signer)).getEncoded());

        JsonObject timeStampInfo = TestServer.post("/backend/pkcs7/info", pkcs7).json().getAsJsonArray("signers")
                .get(0).getAsJsonObject().getAsJsonObject("timeStampInfo");
        assertNotNull(timeStampInfo);
        // timeStampInfo is still present but has no tsa key at all.
        assertFalse(timeStampInfo.has("tsa"));
    }

    @Test
    public void makesAttachedOnlyForTheSignedData() throws Exception {
        String detached = TestServer.sign(keys, "user1", "document", false);
        String data = Base64.toBase64String("document".getBytes(StandardCharsets.UTF_8));
        // make-attached takes data|detached signature and embeds the data into the signature.
        String attached = TestServer.post("/frontend/pkcs7/make-attached", data + "|" + detached).json().get("pkcs7b64").getAsString();
        assertArrayEquals("document".getBytes(StandardCharsets.UTF_8),
                (byte[]) new CMSSignedData(Base64.decode(attached)).getSignedContent().getContent());

        String other = Base64.toBase64String("other".getBytes(StandardCharsets.UTF_8));
        // Data the signature doesn't cover is refused with 400.
        assertEquals(400, TestServer.post("/frontend/pkcs7/make-attached", other + "|" + detached).code);
    }

    @Test
    public void joinsSignersOfOneDocument() throws Exception {
        // join merges attached signatures of the same content into one holding both signers.
        String joined = TestServer.post("/frontend/pkcs7/join",
                TestServer.sign(keys, "user1", "document", true) + "|" + TestServer.sign(keys, "user2", "document", true))
                .json().get("pkcs7b64").getAsString();
        assertEquals(2, new CMSSignedData(Base64.decode(joined)).getSignerInfos().size());
        // The joined signature still verifies after timestamping and lists both signers.
        JsonObject verified = TestServer.post("/backend/pkcs7/verify/attached", timestamped(joined)).json();
        assertEquals(2, verified.getAsJsonObject("pkcs7Info").getAsJsonArray("signers").size());

        // Signatures over different content can't be joined.
        assertEquals(400, TestServer.post("/frontend/pkcs7/join",
                TestServer.sign(keys, "user1", "document", true) + "|" + TestServer.sign(keys, "user2", "other", true)).code);
        // pkcs7.join.max.signers is 3 by default
        assertEquals(400, TestServer.post("/frontend/pkcs7/join", joined + "|" + joined).code);
    }

    @Test
    public void hashesData() throws Exception {
        String data = Base64.toBase64String("document".getBytes(StandardCharsets.UTF_8));
        // /backend/digest returns the hex GOST hash of the decoded Base64 body, so "document"
        // matches gost("document").
        assertEquals(Hex.toHexString(gost("document")), TestServer.post("/backend/digest", data).json().get("digestHex").getAsString());
    }
}
