/*
 * Stand-in for a user's signing client, which can't be had: signs a file with a key PkiMaker wrote
 * and prints the base64 PKCS#7 (GOST R 34.11-94 with GOST R 34.10-2001), with the signing time
 * and the signer's and CA's certificates.
 *
 * Usage: SignTool <folder of PkiMaker> <user> <file, or - for standard input> [attached|detached]
 */
package stubs;

import java.io.File;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.encoders.Base64;

public class SignTool {

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: SignTool <folder of PkiMaker> <user> <file, or - for standard input> [attached|detached]");
            System.exit(2);
        }
        byte[] data = args[2].equals("-") ? System.in.readAllBytes() : Files.readAllBytes(new File(args[2]).toPath());
        boolean attached = args.length < 4 || args[3].equals("attached");
        System.out.println(Base64.toBase64String(sign(new File(args[0]), args[1], data, attached)));
    }

    public static byte[] sign(File dir, String user, byte[] data, boolean attached) throws Exception {
        X509Certificate certificate = PkiMaker.loadCertificate(dir, user);
        PrivateKey key = PkiMaker.loadKey(dir, user);
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("BC").build())
                .build(new JcaContentSignerBuilder(PkiMaker.GOST_SIGNATURE).setProvider("BC").build(key), certificate));
        generator.addCertificates(new JcaCertStore(Arrays.asList(certificate, PkiMaker.loadCertificate(dir, "ca"))));
        return generator.generate(new CMSProcessableByteArray(data), attached).getEncoded();
    }
}
