/*
 * Stand-in for the certificates the users, the TSA, the OCSP responder, the VPN server and the
 * tunnel hold: makes a test PKI in a folder.
 *
 *   keys/ca.crt                 root CA "TestCA" (GOST R 34.10-2001), trusted by default
 *   keys/truststore.jks         the server's truststore (tsp.jks.file.*), password CHANGE_ME
 *   keys/<name>.crt, .key       user1, user2, revoked (its serial in keys/revoked.serials), tsa, ocsp;
 *                               users carry policy 1.2.860.3.2.2.1.2.1 and name the OCSP stand-in
 *   keys/vpn-server.*, vpn-client.p12, vpn.jks   TLS keys of the VPN stand-in and the server (12345678)
 *   keys/tunnel/...             the tunnel's servers dir, truststore.jks (12346578) and client key
 *
 * Usage: PkiMaker <folder> <port of the PKI stand-in server>
 */
package stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class PkiMaker {

    public static final String GOST_SIGNATURE = "GOST3411withECGOST3410";
    public static final String EC_SIGNATURE = "SHA256withECDSA";
    static final String POLICY = "1.2.860.3.2.2.1.2.1";
    static final long DAY = 24L * 60 * 60 * 1000;

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: PkiMaker <folder> <port of the PKI stand-in server>");
            System.exit(2);
        }
        make(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Test PKI written to " + new File(args[0]).getAbsolutePath());
    }

    public static void make(File dir, int pkiServerPort) throws Exception {
        new File(dir, "tunnel/servers").mkdirs();
        String ocspUrl = "http://127.0.0.1:" + pkiServerPort + "/ocsp";

        KeyPair ca = keyPair(true);
        X509Certificate caCert = certificate("CN=TestCA,O=Test PKI,C=UZ", ca.getPublic(), null, ca.getPrivate(),
                GOST_SIGNATURE, true, null, null, null);
        save(dir, "ca", caCert, null);
        trustStore(new File(dir, "truststore.jks"), "CHANGE_ME", caCert);

        for (String[] user : new String[][]{{"user1", "User One"}, {"user2", "User Two"}, {"revoked", "Revoked User"}}) {
            KeyPair kp = keyPair(true);
            X509Certificate cert = certificate("CN=" + user[1] + ",O=Test PKI,C=UZ", kp.getPublic(), caCert,
                    ca.getPrivate(), GOST_SIGNATURE, false, ocspUrl, POLICY, null);
            save(dir, user[0], cert, kp.getPrivate());
            if (user[0].equals("revoked")) {
                Files.writeString(new File(dir, "revoked.serials").toPath(), cert.getSerialNumber().toString(16) + "\n");
            }
        }
        KeyPair tsa = keyPair(true);
        save(dir, "tsa", certificate("CN=Test TSA,O=Test PKI,C=UZ", tsa.getPublic(), caCert, ca.getPrivate(),
                GOST_SIGNATURE, false, ocspUrl, null, KeyPurposeId.id_kp_timeStamping), tsa.getPrivate());
        KeyPair ocsp = keyPair(true);
        save(dir, "ocsp", certificate("CN=Test OCSP,O=Test PKI,C=UZ", ocsp.getPublic(), caCert, ca.getPrivate(),
                GOST_SIGNATURE, false, null, null, KeyPurposeId.id_kp_OCSPSigning), ocsp.getPrivate());

        // TLS of the VPN channel and the tunnel use NIST P-256 keys
        KeyPair tlsCa = keyPair(false);
        X509Certificate tlsCaCert = certificate("CN=Test TLS CA,O=Test PKI,C=UZ", tlsCa.getPublic(), null,
                tlsCa.getPrivate(), EC_SIGNATURE, true, null, null, null);
        KeyPair vpnServer = keyPair(false);
        save(dir, "vpn-server", certificate("CN=127.0.0.1,O=Test PKI,C=UZ", vpnServer.getPublic(), tlsCaCert,
                tlsCa.getPrivate(), EC_SIGNATURE, false, null, null, KeyPurposeId.id_kp_serverAuth), vpnServer.getPrivate());
        save(dir, "tls-ca", tlsCaCert, null);
        KeyPair vpnClient = keyPair(false);
        X509Certificate vpnClientCert = certificate("CN=Test Site,O=Test PKI,C=UZ", vpnClient.getPublic(), tlsCaCert,
                tlsCa.getPrivate(), EC_SIGNATURE, false, null, null, KeyPurposeId.id_kp_clientAuth);
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("client", vpnClient.getPrivate(), "12345678".toCharArray(), new Certificate[]{vpnClientCert, tlsCaCert});
        try (FileOutputStream fos = new FileOutputStream(new File(dir, "vpn-client.p12"))) {
            p12.store(fos, "12345678".toCharArray());
        }
        trustStore(new File(dir, "vpn.jks"), "12345678", tlsCaCert);

        KeyPair tunnelServer = keyPair(false);
        save(new File(dir, "tunnel/servers"), "server", certificate("CN=Tunnel Server,O=Test PKI,C=UZ",
                tunnelServer.getPublic(), tlsCaCert, tlsCa.getPrivate(), EC_SIGNATURE, false, null, null, null),
                tunnelServer.getPrivate());
        trustStore(new File(dir, "tunnel/truststore.jks"), "12346578", tlsCaCert);
        KeyPair tunnelClient = keyPair(false);
        save(new File(dir, "tunnel"), "client", certificate("CN=Tunnel Client,O=Test PKI,C=UZ",
                tunnelClient.getPublic(), tlsCaCert, tlsCa.getPrivate(), EC_SIGNATURE, false, null, null, null),
                tunnelClient.getPrivate());
    }

    /**
     * GOST R 34.10-2001 (CryptoPro-A) keys for signatures, NIST P-256 for TLS and the tunnel.
     */
    public static KeyPair keyPair(boolean gost) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance(gost ? "ECGOST3410" : "EC", "BC");
        generator.initialize(new ECGenParameterSpec(gost ? "GostR3410-2001-CryptoPro-A" : "secp256r1"), new SecureRandom());
        return generator.generateKeyPair();
    }

    /**
     * A certificate valid from yesterday for a year; self-signed when issuer is null.
     */
    public static X509Certificate certificate(String subject, PublicKey key, X509Certificate issuer, PrivateKey issuerKey,
                                              String signatureAlgorithm, boolean ca, String ocspUrl, String policy,
                                              KeyPurposeId extendedKeyUsage) throws Exception {
        long now = System.currentTimeMillis();
        X500Name issuerName = issuer == null ? new X500Name(subject) : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName,
                new BigInteger(64, new SecureRandom()).setBit(63), new Date(now - DAY), new Date(now + 365 * DAY),
                new X500Name(subject), key);
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign
                : KeyUsage.digitalSignature | KeyUsage.nonRepudiation | KeyUsage.keyAgreement));
        if (ocspUrl != null) {
            builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(
                    AccessDescription.id_ad_ocsp, new GeneralName(GeneralName.uniformResourceIdentifier, ocspUrl)));
        }
        if (policy != null) {
            builder.addExtension(Extension.certificatePolicies, false,
                    new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(policy))));
        }
        if (extendedKeyUsage != null) {
            builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(extendedKeyUsage));
        }
        if (subject.startsWith("CN=127.0.0.1")) {
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")));
        }
        return new JcaX509CertificateConverter().setProvider("BC").getCertificate(
                builder.build(new JcaContentSignerBuilder(signatureAlgorithm).setProvider("BC").build(issuerKey)));
    }

    /**
     * Writes name.crt (DER) and, with a key, name.key (PKCS#8 DER).
     */
    public static void save(File dir, String name, X509Certificate certificate, PrivateKey key) throws Exception {
        Files.write(new File(dir, name + ".crt").toPath(), certificate.getEncoded());
        if (key != null) {
            Files.write(new File(dir, name + ".key").toPath(), key.getEncoded());
        }
    }

    static void trustStore(File file, String password, X509Certificate... certificates) throws Exception {
        KeyStore jks = KeyStore.getInstance("JKS");
        jks.load(null, null);
        for (int i = 0; i < certificates.length; i++) {
            jks.setCertificateEntry("trusted" + i, certificates[i]);
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            jks.store(fos, password.toCharArray());
        }
    }

    public static X509Certificate loadCertificate(File dir, String name) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", "BC")
                .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(new File(dir, name + ".crt").toPath())));
    }

    public static PrivateKey loadKey(File dir, String name) throws Exception {
        byte[] encoded = Files.readAllBytes(new File(dir, name + ".key").toPath());
        String algorithm = loadCertificate(dir, name).getPublicKey().getAlgorithm();
        return KeyFactory.getInstance(algorithm, "BC").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }
}
