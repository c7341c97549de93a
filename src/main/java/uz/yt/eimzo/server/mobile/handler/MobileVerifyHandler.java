/*
 * Verifies a document signed on a mobile device against the PKCS#7 stored for its documentId, and
 * returns a VerificationJson with a status code. After the client IP and host headers are checked,
 * the stored detached signature and the submitted document bytes are repacked into one PKCS#7,
 * timestamped and verified online. The checks run in order (single signer, signature, certificate,
 * validity at signing time, signing time near now), and the first that fails returns its own
 * status. On success the response carries signer details and the timestamped PKCS#7, and each
 * timestamped signer is reported through notifier. Durations go into a histogram, and thrown
 * failures are counted.
 */
package uz.yt.eimzo.server.mobile.handler;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.eimzo.server.json.SubjectCertificateInfoJson;
import uz.yt.eimzo.server.mobile.exception.NotFoundException;
import uz.yt.eimzo.server.mobile.exception.StorageBackendException;
import uz.yt.eimzo.server.mobile.json.VerificationInfoJson;
import uz.yt.eimzo.server.mobile.json.VerificationJson;
import uz.yt.eimzo.server.pki.DocumentOnlineVerifier;
import uz.yt.eimzo.server.service.auth.SubjectCertificateInfo;
import uz.yt.eimzo.server.service.timestamper.TimestampPkcs7Status;
import uz.yt.eimzo.server.service.timestamper.TimestampedSignerInfo;

public class MobileVerifyHandler extends AbstractMobileBackendHandler {

    private static final Logger LOG = Logger.getLogger(MobileVerifyHandler.class.getName());

    /**
     * Instance fields registered in the default Prometheus registry when the handler is
     * constructed. A second instance would register the same metric names, which the simpleclient
     * rejects. Buckets run from 1 ms to 30 s.
     */
    final Histogram requestProcessDurationHistogram = Histogram.build()
            .name("mobile_verify_process_seconds")
            .help("mobile_verify_process_seconds")
            .buckets(
                    0.001,
                    0.01,
                    0.025,
                    0.05,
                    0.075,
                    0.1,
                    0.25,
                    0.5,
                    0.75,
                    1.0,
                    2.5,
                    5.0,
                    7.5,
                    10.0,
                    12.5,
                    15.0,
                    17.5,
                    20.0,
                    25.0,
                    30.0
            )
            .register();

    /**
     * Increased only in the three catch blocks below. Status-coded early returns, such as a bad
     * signature, are not counted.
     */
    final Counter responseFailCounter = Counter.build()
            .name("mobile_verify_fail_count")
            .help("mobile_verify_fail_count")
            .register();

    public MobileVerifyHandler() {
        super("/backend/mobile/verify");
    }

    @Override
    protected void init(HttpContext context) {
        super.init(context);
        context.getFilters().add(PARAMETER_FILTER);
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        final Histogram.Timer timer = requestProcessDurationHistogram.startTimer();

        // These header checks throw before the timed try block. A bad header therefore leaves
        // doPost as an exception, not as a status response, and is neither timed nor counted.
        String realIP = he.getRequestHeaders().getFirst("X-Real-IP");
        if (!iPv4Validator.isValid(realIP)) {
            throw new IllegalArgumentException("X-Real-IP header value is not valid ip address");
        }

        String host = he.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty() || host.length() > 253) {
            throw new IllegalArgumentException("Host header value is empty or invalid");
        }
        // X-Real-Host replaces Host only when it is non-empty and shorter than 253 characters. For
        // example, Host "h1" with X-Real-Host "h2" gives host "h2".
        String realHost = he.getRequestHeaders().getFirst("X-Real-Host");
        if (realHost != null && !realHost.isEmpty() && realHost.length() < 253) {
            host = realHost;
        }

        String documentId = getParam(he, "documentId");
        String document = getParam(he, "document");

        VerificationJson resp = new VerificationJson();
        try {
            try {
                String pkcs7 = storageService.fetchPkcs7(documentId);
                // fetchPkcs7 returns null when the documentId exists but no PKCS#7 was uploaded
                // yet. An unknown id throws NotFoundException instead.
                if (pkcs7 == null) {
                    resp.setStatus(STATUS_ERROR_BAD_PKCS7_STRUCT);
                    resp.setMessage("PKCS#7 document of documentId [" + documentId + "] is NULL");
                    return resp;
                }

                // Malformed Base64 in either value throws here and ends in the Throwable catch
                // with STATUS_ERROR_UNSPECIFIED.
                byte[] data = Base64.decode(document);
                byte[] pkcs7cms = Base64.decode(pkcs7);

                // Pack pkcs7
                InputStream detachedP7sStream = new ByteArrayInputStream(pkcs7cms);
                InputStream content = new ByteArrayInputStream(data);
                ByteArrayOutputStream attachedP7sStream = new ByteArrayOutputStream();
                // Writes a PKCS#7 that holds both the stored signature and the document content
                // into attachedP7sStream. Timestamping and verification below work on that
                // combined form.
                pkcs7Utils.repack(detachedP7sStream, content, attachedP7sStream);

                byte[] pkcs7a = attachedP7sStream.toByteArray();
                // The PKCS#7 returned by the timestamper is the one verified, returned to the
                // client and used for sign notifications. The raw repacked bytes are not used
                // after this.
                TimestampPkcs7Status tsPkcs7a = timestamper.timestampPkcs7(pkcs7a);

                // Verify pkcs7a
                DocumentOnlineVerifier verifier = new DocumentOnlineVerifier(provider, trustedCertificateProvider, certificateStatusProvder);
                Pkcs7Info pkcs7Info = verifier.verifyPkcs7WithTimeStampAttached(tsPkcs7a.getPkcs7());

                // Zero or several signers both fail here, so get(0) below always has exactly one
                // element.
                if (pkcs7Info.size() != 1) {
                    resp.setStatus(STATUS_ERROR_BAD_PKCS7_STRUCT);
                    resp.setMessage("Single signer is expected");
                    return resp;
                }

                Pkcs7SignerInfo signerInfo = pkcs7Info.get(0);
                if (!signerInfo.isVerified()) {
                    resp.setStatus(STATUS_ERROR_BAD_PKCS7_SIGNATURE);
                    resp.setMessage("Signature is not verified");
                    return resp;
                }

                if (!signerInfo.isCertificateVerified()) {
                    resp.setStatus(STATUS_ERROR_INVALID_PKCS7_CERTIFICATE);
                    resp.setMessage("Certificate is invalid");
                    return resp;
                }

                // An exception on the signer info takes priority: it is logged and its printed
                // form becomes the message. Without one, the plain invalid-at-signing-time status
                // is used.
                if (!signerInfo.isCertificateValidAtSigningTime()) {
                    if(signerInfo.getException() != null){
                        LOG.log(Level.WARNING, "verification failed: {0}", signerInfo.getException());
                        resp.setStatus(STATUS_FAILED_TO_VERIFY_PKCS7_SIGNATURE);
                        resp.setMessage(exceptionUtils.sprint(signerInfo.getException()));
                    } else {
                        resp.setStatus(STATUS_ERROR_INVALID_AT_SIGNING_TIME);
                        resp.setMessage("Certificate is not valid at signing time");
                    }
                        return resp;
                }

                Date now = new Date();
                Date signingTime = signerInfo.getSigningTime();
                // Rejects a signing time that timeRangeValidator does not consider close to the
                // server's current clock.
                if (!timeRangeValidator.isAlmostEqual(signingTime, now)) {
                    resp.setStatus(STATUS_ERROR_SIGNING_TIME_IS_OUT_OF_RANGE);
                    resp.setMessage("Signing time is out of valid range");
                    return resp;
                }

                // Setup response
                VerificationInfoJson vij = new VerificationInfoJson();
                // Timestamp and revocation fields are filled only when the verifier supplied those
                // details, so they may be absent in a successful response.
                if (signerInfo.getTimeStampInfo() != null) {
                    vij.setTimestampedTime(dtoConverter.convert(signerInfo.getTimeStampInfo().getTime()));
                }
                if (signerInfo.getRevokedStatusInfo() != null) {
                    vij.setRevocationTime(dtoConverter.convert(signerInfo.getRevokedStatusInfo().getRevocationTime()));
                    vij.setRevocationReason(signerInfo.getRevokedStatusInfo().getCrlReason());
                }
                vij.setSigningTime(dtoConverter.convert(signingTime));
                vij.setPolicyIdentifiers(signerInfo.getPolicyIdentifiers());
                resp.setVerificationInfo(vij);


                // Index 0 of the signer's certificate chain is taken as the end-user certificate.
                X509Certificate userCertificate = signerInfo.getCertificate()[0];
                // Two conversions: X509Certificate to SubjectCertificateInfo, then to its JSON
                // form.
                SubjectCertificateInfoJson certificateInfoJson = dtoConverter.convert(dtoConverter.convert(userCertificate));
                resp.setSubjectCertificateInfo(certificateInfoJson);
                resp.setPkcs7Attached(Base64.toBase64String(tsPkcs7a.getPkcs7()));

                // Status is OK before notifications run. If sendSign throws, the Throwable catch
                // overwrites this same resp with STATUS_ERROR_UNSPECIFIED.
                resp.setStatus(STATUS_OK);

                // Send sign event
                if (!tsPkcs7a.getTimestampedSignerInfos().isEmpty()) {
                    for (TimestampedSignerInfo tsi : tsPkcs7a.getTimestampedSignerInfos()) {
                        SubjectCertificateInfo sci = dtoConverter.convert(tsi.getCertificate());
                        dtoConverter.convert(sci);
                        // Serial number is sent in hex, e.g. 255 becomes "ff", and the message
                        // digest as a hex string.
                        notifier.sendSign(realIP, host, sci.getSerialNumber().toString(16), sci.getX500Name(),
                                dtoConverter.convert(tsi.getSigningTime()), Hex.toHexString(tsi.getMessageDigest()));
                    }
                }

                // Return response
                return resp;
            } catch (NotFoundException nfe) {
                responseFailCounter.inc();

                resp.setStatus(STATUS_ERROR_NOT_FOUND);
                resp.setMessage(nfe.getMessage());

                return resp;
            } catch (StorageBackendException sbe) {
                responseFailCounter.inc();

                LOG.log(Level.WARNING, "verify StorageBackendException: " + sbe.getMessage(), sbe);
                resp.setStatus(STATUS_ERROR_STORAGE_BACKEND);
                resp.setMessage(sbe.getMessage());

                return resp;
            } catch (Throwable t) {
                responseFailCounter.inc();

                LOG.log(Level.WARNING, "verify Throwable: " + t.getMessage(), t);
                resp.setStatus(STATUS_ERROR_UNSPECIFIED);
                resp.setMessage(exceptionUtils.sprint(t));

                return resp;
            }
        } finally {
            // Runs for every path that enters the try, including early returns and caught
            // exceptions.
            timer.observeDuration();
        }
    }
}
