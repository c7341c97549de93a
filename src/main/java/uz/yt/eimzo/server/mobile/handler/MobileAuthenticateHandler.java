/*
 * Backend check of a mobile login. Given a document id in the path, it loads the stored challenge
 * and the uploaded detached PKCS#7, verifies the signature over the challenge with certificate and
 * timestamp checks, and returns the signer's certificate details. Header and path checks run
 * before the try and throw. Every later failure becomes a status code on the response. The checks
 * run in a fixed order and the first one that fails decides the code. On success the notifier
 * receives the caller's IP, the host, and the certificate's serial number and name.
 */
package uz.yt.eimzo.server.mobile.handler;

import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Counter;
import io.prometheus.client.Histogram;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.util.encoders.Base64;

import uz.yt.cams.pki.dto.Pkcs7Info;
import uz.yt.cams.pki.dto.Pkcs7SignerInfo;
import uz.yt.eimzo.server.json.SubjectCertificateInfoJson;
import uz.yt.eimzo.server.mobile.exception.NotFoundException;
import uz.yt.eimzo.server.mobile.exception.StorageBackendException;
import uz.yt.eimzo.server.mobile.json.AuthenticateJson;
import uz.yt.eimzo.server.pki.DocumentOnlineVerifier;

public class MobileAuthenticateHandler extends AbstractMobileBackendHandler {
    
    private final static Logger LOG = Logger.getLogger(MobileAuthenticateHandler.class.getName());
    
    final Histogram requestProcessDurationHistogram
            = Histogram.build().name("mobile_authenticate_process_seconds").help("mobile_authenticate_process_seconds")
            .buckets(0.001, 0.01, 0.025, 0.05, 0.075, 0.1, 0.25, 0.5, 0.75, 1.0, 2.5, 5.0, 7.5, 10.0, 12.5, 15.0, 17.5, 20.0, 25.0, 30.0).register();
    
    final Counter responseFailCounter
            = Counter.build().name("mobile_authenticate_fail_count").help("mobile_authenticate_fail_count").register();
    
    public MobileAuthenticateHandler() {
        super("/backend/mobile/authenticate");
    }
    
    @Override
    @SuppressWarnings("FinallyDiscardsException")
    public Object doGet(HttpExchange he) throws Exception {
        // The timer starts here, but the header and path checks below throw outside the try, so
        // those rejections are neither timed nor counted.
        final Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        
        // The client address comes from this header, not the socket, and it is passed to the
        // notifier on success.
        final String realIP = he.getRequestHeaders().getFirst("X-Real-IP");
        if (!iPv4Validator.isValid(realIP)) {
            throw new IllegalArgumentException("X-Real-IP header value is not valid ip address");
        }
        
        String host = he.getRequestHeaders().getFirst("Host");
        // Host must be 1 to 253 characters long, otherwise the request is rejected.
        if (host == null || host.isEmpty() || host.length() > 253) {
            // todo: it should be strict valid hostname or ip
            throw new IllegalArgumentException("Host header value is empty or invalid");
        }
        final String realHost = he.getRequestHeaders().getFirst("X-Real-Host");
        // X-Real-Host replaces Host only when it is non-empty and shorter than 253 characters. For
        // example, a 253-character X-Real-Host is ignored, while a 253-character Host is accepted.
        if (realHost != null && !realHost.isEmpty() && realHost.length() < 253) {
            // todo: it should be strict valid hostname or ip
            host = realHost;
        }
        
        if (!hasPathParams(he)) {
            throw new IllegalArgumentException("documentId is not defined");
        }
        // The first path parameter is taken as the document id.
        final String documentId = getPathParam(he, 0);
        
        AuthenticateJson resp = new AuthenticateJson();
        try {
            // Either call may throw NotFoundException or StorageBackendException, which are mapped
            // below to -2 and -1.
            final String challenge = storageService.getChallenge(documentId);
            final String pkcs7 = storageService.fetchPkcs7(documentId);
            
            // The stored PKCS#7 is Base64 text. Because the signature is detached, the signed
            // content is supplied separately as the challenge string encoded with the platform
            // default charset.
            final byte[] pkcs7cms = Base64.decode(pkcs7);
            final byte[] document = challenge.getBytes();
            
            final DocumentOnlineVerifier verifier = new DocumentOnlineVerifier(provider, trustedCertificateProvider, certificateStatusProvder);
            final Pkcs7Info pkcs7Info = verifier.verifyPkcs7WithTimeStampDetached(pkcs7cms, document);
            
            // Exactly one signer is accepted, so both zero and several signers give -4. These
            // early returns skip the fail counter but still pass through finally, so their time is
            // recorded.
            if (pkcs7Info.size() != 1) {
                resp.setStatus(STATUS_ERROR_BAD_PKCS7_STRUCT);
                resp.setMessage("Single signer is expected");
                return resp;
            }
            
            final Pkcs7SignerInfo signerInfo = pkcs7Info.get(0);
            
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
            
            // If the verifier recorded an exception, validity could not be decided, so -8 is
            // returned with the exception text. Otherwise the certificate simply was not valid at
            // that time, which gives -7.
            if (!signerInfo.isCertificateValidAtSigningTime()) {
                if (signerInfo.getException() != null) {
                    LOG.log(Level.WARNING, "authenticate failed: {0}", signerInfo.getException());
                    resp.setStatus(STATUS_FAILED_TO_VERIFY_PKCS7_SIGNATURE);
                    resp.setMessage(exceptionUtils.sprint(signerInfo.getException()));
                    return resp;
                } else {
                    resp.setStatus(STATUS_ERROR_INVALID_AT_SIGNING_TIME);
                    resp.setMessage("Certificate is not valid at signing time");
                    return resp;
                }
            }

            final Date now = new Date();
            final Date signingTime = signerInfo.getSigningTime();
            // The signing time must be close to the server's current time as judged by the
            // validator, so a signature made well before this request gives -9.
            if (!timeRangeValidator.isAlmostEqual(signingTime, now)) {
                resp.setStatus(STATUS_ERROR_SIGNING_TIME_IS_OUT_OF_RANGE);
                resp.setMessage("Signing time is out of valid range");
                return resp;
            }

            // The first certificate in the signer's array is taken as the user's certificate.
            final X509Certificate userCertificate = signerInfo.getCertificate()[0];
            // Two conversions turn the certificate into the JSON shape returned to the caller.
            final SubjectCertificateInfoJson certificateInfoJson = dtoConverter.convert(dtoConverter.convert(userCertificate));
            resp.setSubjectCertificateInfo(certificateInfoJson);
            resp.setStatus(STATUS_OK);
            
            // The notification happens after STATUS_OK is set, so if it throws, the Throwable
            // handler overwrites the status with -99.
            notifier.sendAuth(realIP, host, certificateInfoJson.getSerialNumber(), certificateInfoJson.getX500Name());
            
        } catch (NotFoundException nfe) {
            // An unknown document id is counted but not logged.
            responseFailCounter.inc();
            resp.setStatus(STATUS_ERROR_NOT_FOUND);
            resp.setMessage(nfe.getMessage());
            
        } catch (StorageBackendException sbe) { // todo: handle Db exception (internal server error) = transient error
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "authenticate StorageBackendException: " + sbe.getMessage(), sbe);
            resp.setStatus(STATUS_ERROR_STORAGE_BACKEND);
            resp.setMessage(sbe.getMessage());
            
        } catch (Throwable t) { // todo: handle  other exception
            responseFailCounter.inc();
            LOG.log(Level.WARNING, "authenticate Throwable: " + t.getMessage(), t);
            resp.setStatus(STATUS_ERROR_UNSPECIFIED);
            resp.setMessage(exceptionUtils.sprint(t));
            
        } finally {
            timer.observeDuration();
        }
        
        return resp;
    }
    
}
