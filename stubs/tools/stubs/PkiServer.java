/*
 * Stand-in for a timestamp authority and an OCSP responder, which can't be had: one HTTP server
 * that signs real RFC 3161 responses at /tsa and RFC 6960 responses at /ocsp with the keys
 * PkiMaker wrote. The responder answers revoked for the serials in revoked.serials, good for the
 * other certificates TestCA issued, unknown for the rest.
 *
 * Usage: PkiServer <folder of PkiMaker> <port>
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

public class PkiServer {

    static final ASN1ObjectIdentifier TSA_POLICY = new ASN1ObjectIdentifier("1.2.860.3.2.2.1.1.1");

    private final X509Certificate caCert;
    private final X509Certificate tsaCert;
    private final PrivateKey tsaKey;
    private final X509Certificate ocspCert;
    private final PrivateKey ocspKey;
    private final Set<BigInteger> revoked = new HashSet<>();
    private final AtomicLong serialNumber = new AtomicLong(System.currentTimeMillis());

    public PkiServer(File dir) throws Exception {
        caCert = PkiMaker.loadCertificate(dir, "ca");
        tsaCert = PkiMaker.loadCertificate(dir, "tsa");
        tsaKey = PkiMaker.loadKey(dir, "tsa");
        ocspCert = PkiMaker.loadCertificate(dir, "ocsp");
        ocspKey = PkiMaker.loadKey(dir, "ocsp");
        for (String line : Files.readAllLines(new File(dir, "revoked.serials").toPath())) {
            if (!line.isBlank()) {
                revoked.add(new BigInteger(line.trim(), 16));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: PkiServer <folder of PkiMaker> <port>");
            System.exit(2);
        }
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("TSA at http://127.0.0.1:" + args[1] + "/tsa, OCSP at http://127.0.0.1:" + args[1] + "/ocsp");
    }

    public static HttpServer start(File dir, int port) throws Exception {
        PkiServer pki = new PkiServer(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/tsa", exchange -> pki.answer(exchange, true));
        server.createContext("/ocsp", exchange -> pki.answer(exchange, false));
        server.start();
        return server;
    }

    private void answer(com.sun.net.httpserver.HttpExchange exchange, boolean tsa) {
        try (OutputStream os = exchange.getResponseBody()) {
            byte[] request = exchange.getRequestBody().readAllBytes();
            byte[] response = tsa ? timestamp(request) : ocsp(request);
            exchange.getResponseHeaders().set("Content-Type", tsa ? "application/timestamp-reply" : "application/ocsp-response");
            exchange.sendResponseHeaders(200, response.length);
            os.write(response);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(400, -1);
            } catch (Exception ignore) {
                // the client is gone
            }
        }
    }

    /**
     * An RFC 3161 response to the request, naming this TSA and carrying its certificates.
     */
    public byte[] timestamp(byte[] request) throws Exception {
        return timestamp(request, true);
    }

    /**
     * The same, leaving out the optional TSA name unless named.
     */
    public byte[] timestamp(byte[] request, boolean named) throws Exception {
        TimeStampRequest timeStampRequest = new TimeStampRequest(request);
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider("BC").build();
        TimeStampTokenGenerator tokenGenerator = new TimeStampTokenGenerator(
                new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").build(PkiMaker.GOST_SIGNATURE, tsaKey, tsaCert),
                digests.get(CertificateID.HASH_SHA1), TSA_POLICY);
        tokenGenerator.addCertificates(new JcaCertStore(Arrays.asList(tsaCert, caCert)));
        if (named) {
            tokenGenerator.setTSA(new GeneralName(X500Name.getInstance(tsaCert.getSubjectX500Principal().getEncoded())));
        }
        return new TimeStampResponseGenerator(tokenGenerator, TSPAlgorithms.ALLOWED)
                .generate(timeStampRequest, BigInteger.valueOf(serialNumber.incrementAndGet()), new Date()).getEncoded();
    }

    /**
     * An RFC 6960 response signed by the responder certificate, echoing the request's nonce.
     */
    public byte[] ocsp(byte[] request) throws Exception {
        OCSPReq ocspReq = new OCSPReq(request);
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().setProvider("BC").build();
        X509CertificateHolder ca = new JcaX509CertificateHolder(caCert);
        BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(ocspCert.getPublicKey(), digests.get(CertificateID.HASH_SHA1));
        for (Req req : ocspReq.getRequestList()) {
            CertificateID id = req.getCertID();
            CertificateStatus status = CertificateStatus.GOOD;
            if (!id.matchesIssuer(ca, digests)) {
                status = new UnknownStatus();
            } else if (revoked.contains(id.getSerialNumber())) {
                // Every revoked serial gets the same status here: the revocation time is the CA
                // certificate's notBefore and the reason is always keyCompromise. An RFC 6960
                // responder instead reports each certificate's own revocation time and, when it
                // gives one, its own reason.
                status = new RevokedStatus(caCert.getNotBefore(), CRLReason.keyCompromise);
            }
            builder.addResponse(id, status);
        }
        Extension nonce = ocspReq.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (nonce != null) {
            builder.setResponseExtensions(new Extensions(nonce));
        }
        return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, builder.build(
                new JcaContentSignerBuilder(PkiMaker.GOST_SIGNATURE).setProvider("BC").build(ocspKey),
                new X509CertificateHolder[]{new JcaX509CertificateHolder(ocspCert)}, new Date())).getEncoded();
    }
}
