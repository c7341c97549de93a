/*
 * Authenticates a client by checking a PKCS#7-signed challenge with an online verifier. Structural
 * problems throw IllegalArgumentException, while failed checks return an AuthResult with a
 * negative status. The signed content must be a challenge still held by the ChallengeStore. The
 * signer certificate must carry a policy from one of two configurable sets, and a certificate at
 * chain index 1 must pass isTrustedCA. Checks run in a fixed order, so the first one that fails
 * decides the status; on success the result has status 1 and subject details converted from the
 * signer certificate.
 */
package uz.yt.eimzo.server.service.auth.impl;

import com.google.inject.Inject;

import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.Date;

import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.pki.DocumentOnlineVerifier;
import uz.yt.eimzo.server.service.auth.AuthResult;
import uz.yt.eimzo.server.service.auth.AuthService;
import uz.yt.eimzo.server.service.auth.SubjectCertificateInfo;
import uz.yt.eimzo.server.service.challenge.Challenge;
import uz.yt.eimzo.server.service.challenge.ChallengeStore;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.ExceptionUtils;
import uz.yt.eimzo.server.util.Pkcs7Utils;
import uz.yt.eimzo.server.util.TimeRangeValidator;
import uz.yt.eimzo.server.util.X500NameUtil;

public class AuthServiceImpl implements AuthService {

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
    TimeRangeValidator timeRangeValidator;

    @Inject
    CertificateStatusProvder certificateStatusProvder;

    @Inject
    TrustedCertificateProvider trustedCertificateProvider;

    @Inject
    public AuthServiceImpl(Config config) {
    }

    /**
     * Exceptions from verification and the IllegalArgumentExceptions below reach the caller and
     * are not turned into an AuthResult.
     */
    @Override
    public AuthResult auth(byte[] signedChallenge) throws Exception {

        // Creating verifier to verify signed pkcs7 document
        DocumentOnlineVerifier verifier = new DocumentOnlineVerifier(provider, trustedCertificateProvider, certificateStatusProvder);

        // Verifying signed pkcs7 document
        Pkcs7Info info = verifier.verifyPkcs7WithTimeStampAttached(signedChallenge);

        // Exactly one signer is required, which is what lets the code below read only info.get(0).
        if (info.size() != 1)
            throw new IllegalArgumentException("signers count is not equal 1");

        // Checking if pkcs7 signature has timestamp attached
        Pkcs7SignerInfo signerInfo = info.get(0);
        // A signer that carries timestamp info is rejected by an exception, not by a status.
        if (signerInfo.getTimeStampInfo() != null)
            throw new IllegalArgumentException("timestamp is not allowed");

        // Checking if signer certificate is not empty
        if (signerInfo.getCertificate().length == 0)
            throw new IllegalArgumentException("signer certificate is absent");

        // Checking if verified document is not null
        byte[] document = info.getDocument();
        // Missing content throws, and so does content over 128 bytes: a 129-byte challenge is
        // rejected, while a 128-byte one passes.
        if (document == null)
            throw new IllegalArgumentException("no document in signed content");

        // Checking if document size is not larger than 128
        if (document.length > 128)
            throw new IllegalArgumentException("document in signed content is larger than 128");

        // Verifying if signing time is close to the current time
        if (!timeRangeValidator.isAlmostEqual(signerInfo.getSigningTime(), new Date()))
            return new AuthResult(-5, "signing time is out of valid range");

        // Verifying if signature is valid
        if (!signerInfo.isVerified())
            return new AuthResult(-10, "signature is not valid");

        // Verifying if certificate chain is valid
        if (!signerInfo.isCertificateVerified())
            return new AuthResult(-11, "certificate is no valid");

        // Verifying if certificate is not expired at signing time
        if (!signerInfo.isCertificateValidAtSigningTime())
            return new AuthResult(-12, "certificate is not valid at signing time");

        // Verifying if certificate state check did not fail
        Exception ex = signerInfo.getException();
        // An exception recorded during the certificate state check becomes status -1 with its
        // printed text. This check is reached only after the signing time, signature, chain and
        // validity checks have all passed.
        if (ex != null)
            return new AuthResult(-1, "failed to check certificate state: " + exceptionUtils.sprint(ex));

        // Getting challenge.
        String challengeValue = new String(document);
        // The content bytes are decoded with the platform default charset before lookup. A null
        // from fetch means no stored challenge matches, which gives status -20.
        Challenge challenge = challengeStore.fetch(challengeValue);

        // Verifying if challenge still exists
        if (challenge == null)
            return new AuthResult(-20, "signed challenge is not found");

        // Verifying certificate policy
        boolean allowedCps = false;
        // The first policy set is read from configuration as a comma-separated list, with four
        // identifiers as the default. split does not trim, so any spaces around commas stay part
        // of an identifier.
        if (!allowedCps) {
            // first set
            String[] allowedCpsSet1 = config.getString("pkcs7.verify.allowed.certificate.policies.set.1",
                    "1.2.860.3.2.2.1.2.1," +
                            "1.2.860.3.2.2.1.2.2," +
                            "1.2.860.3.2.2.1.2.3," +
                            "1.2.860.3.2.2.1.2.4").split(",");
            allowedCps = pkcs7Utils.checkCertificatePolicy(signerInfo.getPolicyIdentifiers(), allowedCpsSet1);
        }

        // The second set is consulted only when the first set found no match.
        if (!allowedCps) {
            // second set
            String[] allowedCpsSet2 = config.getString("pkcs7.verify.allowed.certificate.policies.set.2",
                    "1.3.6.1.4.1.46709.1.2.1," +
                            "1.3.6.1.4.1.46709.1.2.2," +
                            "1.3.6.1.4.1.46709.1.2.3," +
                            "1.3.6.1.4.1.46709.1.2.4").split(",");
            allowedCps = pkcs7Utils.checkCertificatePolicy(signerInfo.getPolicyIdentifiers(), allowedCpsSet2);
        }

        // Status -24 is returned when neither set matches any policy identifier of the signer.
        if (!allowedCps)
            return new AuthResult(-24, "certificate policy is invalid");

        // Index 1 of the certificate chain is checked as the issuing CA only when the chain holds
        // at least two certificates. A one-certificate chain skips this check.
        if (signerInfo.getCertificate() != null && signerInfo.getCertificate().length > 1) {
            X509Certificate caCert = signerInfo.getCertificate()[1];
            // checking CA certificate
            if (!pkcs7Utils.isTrustedCA(caCert))
                return new AuthResult(-25, "ca certificate is not allowed in verification process");
        }

        // Converting signer certificate to subject information
        SubjectCertificateInfo subjectInfo = dtoConverter.convert(info.get(0).getCertificate()[0]);

        // Status 1 with an empty message marks success. The subject details come from certificate
        // index 0, the signer itself.
        return new AuthResult(1, "", subjectInfo);
    }
}
