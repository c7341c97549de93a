/*
 * Sends authentication and signing events to a remote notifier service over gRPC, and pings it to
 * get the server's time, the caller's IP and VPN key details. Each call uses the shared blocking
 * stub with a per-call deadline read from configuration, which defaults to 30 seconds. sendAuth
 * and sendSign follow the same pattern. They start a timer from the inherited duration histogram
 * and build a request stamped with a fresh UUID and the local time. On any failure they increment
 * the inherited failure counter and rethrow as NotifierUnavailableException. ping is neither timed
 * nor counted, and its errors propagate unchanged.
 */
package uz.yt.eimzo.server.service.notifier.vpn;

import com.google.inject.Inject;

import io.grpc.Channel;
import io.prometheus.client.Histogram;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import uz.yt.eimzo.grpc.notifier.AuthInfoRequest;
import uz.yt.eimzo.grpc.notifier.NotifierGrpc;
import uz.yt.eimzo.grpc.notifier.PingRequest;
import uz.yt.eimzo.grpc.notifier.PingResponse;
import uz.yt.eimzo.grpc.notifier.SignInfoRequest;
import uz.yt.eimzo.grpc.notifier.StatusResponse;
import uz.yt.eimzo.grpc.notifier.UserInfoRequest;
import uz.yt.eimzo.grpc.notifier.VPNKeyInfo;
import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.service.notifier.Pong;
import uz.yt.eimzo.server.service.notifier.impl.AbstractNotifier;
import uz.yt.eimzo.server.service.notifier.impl.NotifierUnavailableException;

public class VpnNotifier extends AbstractNotifier {

    private final static Logger LOG = Logger.getLogger(VpnNotifier.class.getName());

    /**
     * Built once in the constructor from the injected Channel and shared by all calls; each call
     * derives a deadline-bound copy of it.
     */
    final NotifierGrpc.NotifierBlockingStub notifierBlockingStub;

    /**
     * Guice injects fields after the constructor has run, so config must not be used in the
     * constructor; only the request methods read it.
     */
    @Inject
    Config config;

    @Inject
    public VpnNotifier(Channel channel) {
        this.notifierBlockingStub = NotifierGrpc.newBlockingStub(channel);

        LOG.info("Using VpnNotifier");
    }


    @Override
    public Pong ping() throws Exception {
        Pong pong = new Pong();

        // The deadline is set per call, so a server that does not answer within the configured
        // seconds makes the blocking call fail instead of waiting indefinitely.
        PingResponse pingResponse = notifierBlockingStub
                .withDeadlineAfter(config.getInteger("notifier.connect.timeout.sec", 30), TimeUnit.SECONDS)
                .ping(
                        PingRequest.newBuilder().build()
                );

        pong.setServerDateTime(pingResponse.getServerDateTime());
        pong.setYourIP(pingResponse.getIP());

        VPNKeyInfo vpnKeyInfo = pingResponse.getVpnKeyInfo();

        // Copies the generated gRPC key message into the service-level VPNKeyInfo type, so callers
        // of ping do not depend on generated classes.
        if (vpnKeyInfo != null) {
            uz.yt.eimzo.server.service.notifier.VPNKeyInfo vki = new uz.yt.eimzo.server.service.notifier.VPNKeyInfo();

            vki.setSerialNumber(vpnKeyInfo.getSerialNumber());
            vki.setX500Name(vpnKeyInfo.getX500Name());

            vki.setValidFrom(vpnKeyInfo.getValidFrom());
            vki.setValidTo(vpnKeyInfo.getValidTo());

            pong.setVpnKeyInfo(vki);
        }

        return pong;
    }

    @Override
    public void sendAuth(String realIP,
                         String host,
                         String serialNumber,
                         String x500Name
    ) throws Exception {
        // The timer starts before the try block, so the finally block records a duration for
        // failed calls as well as successful ones.
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();

        try {
            // A new formatter is created on every call because SimpleDateFormat is not
            // thread-safe; it formats in the JVM's default time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // A random id is sent with the request and echoed back in the response, where the
            // debug log prints it.
            String id = UUID.randomUUID().toString();

            AuthInfoRequest req = AuthInfoRequest.newBuilder()
                    .setId(id)
                    .setTime(simpleDateFormat.format(new Date()))
                    .setUserInfo(
                            UserInfoRequest.newBuilder()
                                    .setRealIP(realIP)
                                    .setHost(host)
                                    .setSerialNumber(serialNumber)
                                    .setX500Name(x500Name)
                                    .build()
                    )
                    .build();

            StatusResponse resp = notifierBlockingStub
                    .withDeadlineAfter(config.getInteger("notifier.connect.timeout.sec", 30), TimeUnit.SECONDS)
                    .sendAuth(req);

            LOG.log(Level.FINE, "Ack from server: {0} {1}", new Object[]{resp.getId(), resp.getStatus()});
        } catch (Throwable t) {
            // The catch covers Throwable, so a null string rejected by a protobuf builder setter,
            // an expired deadline and an unreachable server are all counted and surface as the
            // same exception.
            responseFailCounter.inc();
            throw new NotifierUnavailableException(t.getMessage(), t);
        } finally {
            timer.observeDuration();
        }
    }

    @Override
    public void sendSign(String realIP,
                         String host,
                         String serialNumber,
                         String x500Name,
                         String signingTime,
                         String messageDigest
    ) throws Exception {
        Histogram.Timer timer = requestProcessDurationHistogram.startTimer();

        try {
            // Same flow as sendAuth, with the signing time and message digest added to the
            // request.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String id = UUID.randomUUID().toString();

            SignInfoRequest req = SignInfoRequest.newBuilder()
                    .setId(id)
                    .setTime(simpleDateFormat.format(new Date()))
                    .setUserInfo(
                            UserInfoRequest.newBuilder()
                                    .setRealIP(realIP)
                                    .setHost(host)
                                    .setSerialNumber(serialNumber)
                                    .setX500Name(x500Name)
                                    .build()
                    )
                    .setSigningTime(signingTime)
                    .setMessageDiges(messageDigest)
                    .build();

            StatusResponse resp = notifierBlockingStub
                    .withDeadlineAfter(config.getInteger("notifier.connect.timeout.sec", 30), TimeUnit.SECONDS)
                    .sendSign(req);

            LOG.log(Level.FINE, "Ack from server: {0} {1}", new Object[]{resp.getId(), resp.getStatus()});
        } catch (Throwable t) {
            responseFailCounter.inc();
            throw new NotifierUnavailableException(t.getMessage(), t);
        } finally {
            timer.observeDuration();
        }
    }

}
