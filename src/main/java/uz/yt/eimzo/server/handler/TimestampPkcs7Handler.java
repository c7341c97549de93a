/*
 * Timestamps every signer of a posted PKCS#7 on /frontend/timestamp/pkcs7. The X-Real-IP and Host
 * headers are checked first, then the Base64 body is decoded and given to the Timestamper, which
 * returns the updated PKCS#7 and the timestamped signers. For each signer the certificate is
 * converted to subject info, added to the JSON list and reported to the Notifier with the client
 * IP, host, serial, name, signing time and digest. All of this runs inside the inherited timer and
 * failure counter.
 */
package uz.yt.eimzo.server.handler;

import com.google.inject.Inject;
import com.sun.net.httpserver.HttpExchange;

import io.prometheus.client.Histogram;

import java.util.LinkedList;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

import uz.yt.eimzo.server.json.SubjectCertificateInfoJson;
import uz.yt.eimzo.server.json.TimestampPkcs7JsonResponse;
import uz.yt.eimzo.server.service.auth.SubjectCertificateInfo;
import uz.yt.eimzo.server.service.notifier.Notifier;
import uz.yt.eimzo.server.service.timestamper.TimestampPkcs7Status;
import uz.yt.eimzo.server.service.timestamper.TimestampedSignerInfo;
import uz.yt.eimzo.server.service.timestamper.Timestamper;
import uz.yt.eimzo.server.util.DtoConverter;
import uz.yt.eimzo.server.util.IPv4Validator;

/**
 * This handler gets a pkcs7, timestamps its signers and returns the timestamped pkcs7
 * together with the list of timestamped signers
 */
public class TimestampPkcs7Handler extends TimestampHandler {

    @Inject
    Notifier notifier;

    @Inject
    Timestamper timestamper;

    @Inject
    DtoConverter dtoConverter;

    @Inject
    IPv4Validator iPv4Validator;

    public TimestampPkcs7Handler() {
        super("/frontend/timestamp/pkcs7");
    }

    @Override
    public Object doPost(HttpExchange he) throws Exception {
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();
        try {
            // Header checks run before the body is read, so a missing or invalid X-Real-IP fails
            // the request without any timestamping; getFirst returns null when the header is
            // absent, and that null is passed to the validator.
            String realIP = he.getRequestHeaders().getFirst("X-Real-IP");
            if (!this.iPv4Validator.isValid(realIP))
                throw new IllegalArgumentException("X-Real-IP header value is not valid ip address");

            // Host must be non-null, non-empty and at most 253 characters; a 254-character value
            // is rejected.
            String host = he.getRequestHeaders().getFirst("Host");
            if (host == null
                    || host.isEmpty()
                    || host.length() > 253)
                throw new IllegalArgumentException("Host header value is empty or invalid");

            //read input base64
            byte[] body = readBody(he);
            byte[] pkcs7cms = Base64.decode(body);

            //timestamp signers
            TimestampPkcs7Status ts = this.timestamper.timestampPkcs7(pkcs7cms);
            List<SubjectCertificateInfoJson> timestampedSignerList = new LinkedList<>();
            if (!ts.getTimestampedSignerInfos().isEmpty()) {
                for (TimestampedSignerInfo tsi : ts.getTimestampedSignerInfos()) {
                    // Two conversions: certificate to SubjectCertificateInfo, whose serial and
                    // X500 name are needed for the notification, then to its JSON form for the
                    // response.
                    SubjectCertificateInfo sci = this.dtoConverter.convert(tsi.getCertificate());
                    SubjectCertificateInfoJson scij = this.dtoConverter.convert(sci);
                    timestampedSignerList.add(scij);

                    // Called once per signer, before the response is built; if a call throws, the
                    // whole request fails and is counted, even though timestamping already
                    // happened. The serial is sent as lowercase hex, so serial 255 becomes "ff",
                    // and the digest is hex-encoded too.
                    this.notifier.sendSign(
                            realIP,
                            host,
                            sci.getSerialNumber().toString(16),
                            sci.getX500Name(),
                            dtoConverter.convert(tsi.getSigningTime()),
                            Hex.toHexString(tsi.getMessageDigest())
                    );
                }
            }
            String pkcs7b64 = Base64.toBase64String(ts.getPkcs7());

            return new TimestampPkcs7JsonResponse(pkcs7b64, timestampedSignerList);
        } catch (Throwable t) {
            responseFailCounter.inc();
            throw t;
        } finally {
            timer.observeDuration();
        }
    }

}
