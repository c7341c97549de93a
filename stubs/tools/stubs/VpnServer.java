/*
 * Stand-in for the VPN server the gRPC channel reaches, which can't be had: Notifier (Ping answers
 * the time, the caller's address and, over TLS, the caller's certificate; SendAuth and SendSign
 * print the event), TSAProxy (answers with the PkiServer TSA's work) and OCSPProxy (posts the
 * request to the url it names). Plaintext, or with "tls" mutual TLS that requires a client
 * certificate the TLS CA of PkiMaker issued.
 *
 * Usage: VpnServer <folder of PkiMaker> <port> [tls]
 */
package stubs;

import com.google.protobuf.ByteString;

import io.grpc.Context;
import io.grpc.Contexts;
import io.grpc.Grpc;
import io.grpc.InsecureServerCredentials;
import io.grpc.Metadata;
import io.grpc.Server;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerCredentials;
import io.grpc.ServerInterceptor;
import io.grpc.ServerInterceptors;
import io.grpc.Status;
import io.grpc.TlsServerCredentials;
import io.grpc.stub.StreamObserver;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import uz.yt.cams.pki.client.HttpTransport;
import uz.yt.eimzo.grpc.notifier.AuthInfoRequest;
import uz.yt.eimzo.grpc.notifier.NotifierGrpc;
import uz.yt.eimzo.grpc.notifier.PingRequest;
import uz.yt.eimzo.grpc.notifier.PingResponse;
import uz.yt.eimzo.grpc.notifier.SignInfoRequest;
import uz.yt.eimzo.grpc.notifier.StatusResponse;
import uz.yt.eimzo.grpc.notifier.VPNKeyInfo;
import uz.yt.eimzo.grpc.ocspproxy.OCSPInfoRequest;
import uz.yt.eimzo.grpc.ocspproxy.OCSPInfoResponse;
import uz.yt.eimzo.grpc.ocspproxy.OCSPProxyGrpc;
import uz.yt.eimzo.grpc.tsaproxy.TSAProxyGrpc;
import uz.yt.eimzo.grpc.tsaproxy.TimestampInfoRequest;
import uz.yt.eimzo.grpc.tsaproxy.TimestampInfoResponse;

public class VpnServer {

    static final Context.Key<SocketAddress> CALLER = Context.key("caller");
    static final Context.Key<SSLSession> SSL_SESSION = Context.key("ssl-session");

    /** Every event SendAuth and SendSign received, as printed. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private final PkiServer pki;

    VpnServer(File dir) throws Exception {
        pki = new PkiServer(dir);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: VpnServer <folder of PkiMaker> <port> [tls]");
            System.exit(2);
        }
        start(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 && args[2].equals("tls"));
        System.out.println("VPN server stand-in on 127.0.0.1:" + args[1]);
        Thread.currentThread().join();
    }

    public static VpnServer start(File dir, int port, boolean tls) throws Exception {
        VpnServer vpn = new VpnServer(dir);
        ServerCredentials credentials = InsecureServerCredentials.create();
        if (tls) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("server", PkiMaker.loadKey(dir, "vpn-server"), new char[0], new Certificate[]{
                    PkiMaker.loadCertificate(dir, "vpn-server"), PkiMaker.loadCertificate(dir, "tls-ca")});
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, new char[0]);
            KeyStore trustStore = KeyStore.getInstance("JKS");
            try (FileInputStream fis = new FileInputStream(new File(dir, "vpn.jks"))) {
                trustStore.load(fis, "12345678".toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);
            credentials = TlsServerCredentials.newBuilder().keyManager(kmf.getKeyManagers())
                    .trustManager(tmf.getTrustManagers()).clientAuth(TlsServerCredentials.ClientAuth.REQUIRE).build();
        }
        ServerInterceptor caller = new ServerInterceptor() {
            @Override
            public <Q, A> ServerCall.Listener<Q> interceptCall(ServerCall<Q, A> call, Metadata headers,
                                                             ServerCallHandler<Q, A> next) {
                Context context = Context.current()
                        .withValue(CALLER, call.getAttributes().get(Grpc.TRANSPORT_ATTR_REMOTE_ADDR))
                        .withValue(SSL_SESSION, call.getAttributes().get(Grpc.TRANSPORT_ATTR_SSL_SESSION));
                return Contexts.interceptCall(context, call, headers, next);
            }
        };
        Server server = Grpc.newServerBuilderForPort(port, credentials)
                .addService(ServerInterceptors.intercept(vpn.new Notifier(), caller))
                .addService(vpn.new TsaProxy())
                .addService(vpn.new OcspProxy())
                .build().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        return vpn;
    }

    class Notifier extends NotifierGrpc.NotifierImplBase {

        @Override
        public void ping(PingRequest request, StreamObserver<PingResponse> responseObserver) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            PingResponse.Builder response = PingResponse.newBuilder().setServerDateTime(format.format(new Date()));
            SocketAddress address = CALLER.get();
            if (address instanceof InetSocketAddress) {
                response.setIP(((InetSocketAddress) address).getAddress().getHostAddress());
            }
            try {
                SSLSession session = SSL_SESSION.get();
                if (session != null) {
                    X509Certificate client = (X509Certificate) session.getPeerCertificates()[0];
                    response.setVpnKeyInfo(VPNKeyInfo.newBuilder()
                            .setSerialNumber(client.getSerialNumber().toString(16))
                            .setX500Name(client.getSubjectX500Principal().getName())
                            .setValidFrom(format.format(client.getNotBefore()))
                            .setValidTo(format.format(client.getNotAfter())));
                }
            } catch (Exception e) {
                responseObserver.onError(e);
                return;
            }
            responseObserver.onNext(response.build());
            responseObserver.onCompleted();
        }

        @Override
        public void sendAuth(AuthInfoRequest request, StreamObserver<StatusResponse> responseObserver) {
            received("SendAuth " + request, request.getId(), responseObserver);
        }

        @Override
        public void sendSign(SignInfoRequest request, StreamObserver<StatusResponse> responseObserver) {
            received("SendSign " + request, request.getId(), responseObserver);
        }

        private void received(String event, String id, StreamObserver<StatusResponse> responseObserver) {
            System.out.println(event);
            events.add(event);
            responseObserver.onNext(StatusResponse.newBuilder().setId(id).setStatus(1).build());
            responseObserver.onCompleted();
        }
    }

    class TsaProxy extends TSAProxyGrpc.TSAProxyImplBase {

        @Override
        public void getTimestamp(TimestampInfoRequest request, StreamObserver<TimestampInfoResponse> responseObserver) {
            try {
                responseObserver.onNext(TimestampInfoResponse.newBuilder()
                        .setResponse(ByteString.copyFrom(pki.timestamp(request.getRequest().toByteArray()))).build());
                responseObserver.onCompleted();
            } catch (Exception e) {
                responseObserver.onError(Status.INVALID_ARGUMENT.withDescription(e.getMessage()).asException());
            }
        }
    }

    class OcspProxy extends OCSPProxyGrpc.OCSPProxyImplBase {

        @Override
        public void getStatus(OCSPInfoRequest request, StreamObserver<OCSPInfoResponse> responseObserver) {
            try {
                byte[] response = HttpTransport.post(new URL(request.getUrl()), "application/ocsp-request",
                        request.getRequest().toByteArray());
                responseObserver.onNext(OCSPInfoResponse.newBuilder().setResponse(ByteString.copyFrom(response)).build());
                responseObserver.onCompleted();
            } catch (Exception e) {
                responseObserver.onError(Status.UNAVAILABLE.withDescription(e.getMessage()).asException());
            }
        }
    }
}
