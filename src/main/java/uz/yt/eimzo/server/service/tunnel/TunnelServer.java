/*
 * Runs a tunnel endpoint that accepts client connections, negotiates a version 1 handshake and
 * forwards each session to an upstream host chosen by the client's destination ID. start() reads
 * the cipher settings, loads the server certificate/key pairs, the JKS truststore and intermediate
 * certificates, then runs call() on one worker thread that blocks inside Server.start. The same
 * instance serves the server as its handshake and upstream-socket source, and each handshake as
 * certificate provider, parameter provider and shared-key generator. A per-connection Context
 * carries the destination's expected certificate CN from parameter negotiation to certificate
 * selection and key derivation. start() must run before any connection is handled, since it fills
 * the certificate array and providers.
 */
package uz.yt.eimzo.server.service.tunnel;

import com.google.inject.Inject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.JksTrustedCertificateProvider;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.cipher.CipherUtil;
import uz.yt.cipher.dto.CipherEngine;
import uz.yt.cipher.dto.KeyExchange;
import uz.yt.cipher.dto.Mode;
import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.util.X500NameUtil;
import uz.yt.eimzo.tunnel.common.Context;
import uz.yt.eimzo.tunnel.common.ContextFactory;
import uz.yt.eimzo.tunnel.common.DummyPeerCertificateVerifier;
import uz.yt.eimzo.tunnel.common.ExtraParam;
import uz.yt.eimzo.tunnel.common.PeerCertificateVerifier;
import uz.yt.eimzo.tunnel.common.handshake.FinishMessageHandler;
import uz.yt.eimzo.tunnel.common.handshake.Handshake;
import uz.yt.eimzo.tunnel.common.handshake.HandshakeFactory;
import uz.yt.eimzo.tunnel.common.handshake.SharedKeyGenerator;
import uz.yt.eimzo.tunnel.common.protocol.STPV1Params;
import uz.yt.eimzo.tunnel.common.protocol.STVP1ParamsProvider;
import uz.yt.eimzo.tunnel.common.protocol.X509TrustedCertificateProvider;
import uz.yt.eimzo.tunnel.server.Server;
import uz.yt.eimzo.tunnel.server.ServerExtraParam;
import uz.yt.eimzo.tunnel.server.ServerExtraParamParser;
import uz.yt.eimzo.tunnel.server.UpstreamSocketFactory;
import uz.yt.eimzo.tunnel.server.event.EventHandler;
import uz.yt.eimzo.tunnel.server.handshake.STPV1ServerHandshake;

public class TunnelServer implements HandshakeFactory, UpstreamSocketFactory,
        TrustedCertificateProvider, STVP1ParamsProvider, SharedKeyGenerator,
        Callable<Throwable> {

    private static final Logger LOG = Logger.getLogger(TunnelServer.class.getName());

    final InetSocketAddress listenAddress;
    final int backlog;
    final PeerCertificateVerifier peerCertificateVerifier;
    /**
     * Shared by the server and by get(Context, STPV1Params), so both decode extra params the same
     * way.
     */
    final ServerExtraParamParser extraParamParser;

    @Inject
    Provider provider;
    @Inject
    Random random;
    @Inject
    Config config;
    @Inject
    ContextFactory contextFactory;
    @Inject
    EventHandler eventHandler;
    @Inject
    X500NameUtil x500NameUtil;

    /**
     * First of the three sources merged by get(CertificateMatch); the other two are built in
     * start().
     */
    @Inject
    TrustedCertificateProvider trustedCertificateProvider;
    JksTrustedCertificateProvider jksTrustedCertificateProvider;
    X509TrustedCertificateProvider intermediateCertificateProvider;
    /**
     * Each entry pairs a certificate with the key from the matching .key file; getCertificate and
     * generate both search it in file-listing order, so the first suitable entry wins.
     */
    CertificateKey[] serverCertificateKeys;

    // engine for using in server; null means a random one per connection
    CipherEngine cipherEngine = null;
    // using mode; null means a random one per connection
    Mode mode = null;

    public TunnelServer(InetSocketAddress listenAddress, int backlog, PeerCertificateVerifier peerCertificateVerifier) {
        this.listenAddress = listenAddress;
        this.backlog = backlog;
        this.peerCertificateVerifier = peerCertificateVerifier;
        extraParamParser = new ServerExtraParamParser();
    }

    /**
     * Same as the other constructor, but every handshake gets a DummyPeerCertificateVerifier.
     */
    public TunnelServer(InetSocketAddress listenAddress, int backlog) {
        this.listenAddress = listenAddress;
        this.backlog = backlog;
        this.peerCertificateVerifier = new DummyPeerCertificateVerifier();
        extraParamParser = new ServerExtraParamParser();
    }

    public FutureTask<Throwable> start() throws IOException {
        // engine from config
        String ces = config.getString("tunnel.cipher.engine", "random");
        // Names are compared exactly; a setting equal to no constant name leaves cipherEngine
        // null, so get(Context, ...) picks an engine per connection.
        for (CipherEngine ce : CipherEngine.values()) {
            if (ce.name().equals(ces)) {
                cipherEngine = ce;
                break;
            }
        }
        // load mode (also support "random")
        String ms = config.getString("tunnel.cipher.mode", "random");
        for (Mode m : Mode.values()) {
            if (m.name().equals(ms)) {
                mode = m;
                break;
            }
        }
        serverCertificateKeys = loadServerCertificates();

        jksTrustedCertificateProvider = new JksTrustedCertificateProvider(provider,
                config.getString("tunnel.truststore.file", "tunnel/truststore.jks"),
                config.getString("tunnel.truststore.password", "12346578").toCharArray());
        // Wrapped in its own provider so these certificates are searched alongside the truststore
        // ones.
        List<X509Certificate> intCerts = loadIntermediateCerts();
        intermediateCertificateProvider = new X509TrustedCertificateProvider(intCerts);

        // One worker thread runs call(), which blocks in server.start; the returned task yields
        // the Throwable that stopped the server, or null. The thread ends with the task.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        LOG.log(Level.INFO, "Started tunnel server on: {0}", listenAddress);
        FutureTask<Throwable> futureTask = new FutureTask<>(this);
        executor.execute(futureTask);
        // shutdown() refuses new tasks but lets the submitted one run, so no thread needs to be
        // stopped by the caller.
        executor.shutdown();
        return futureTask;
    }

    /**
     * Read File full data as byte[]
     */
    public byte[] load(File f) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try (FileInputStream fis = new FileInputStream(f)) {
            // Copies in 1024-byte chunks until read returns -1; an empty file gives an empty
            // array.
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }
        }
        return bos.toByteArray();
    }

    /**
     * Save byte[] data into file
     */
    public void save(File f, byte[] data) throws FileNotFoundException, IOException {
        // Creates f or truncates an existing file before writing.
        try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(data);
            fos.flush();
        }
    }

    /**
     * Read PKCS#8 private key from f
     */
    public PrivateKey loadPrivateKey(File f, String keyAlg) throws IOException, NoSuchAlgorithmException,
            NoSuchProviderException, InvalidKeySpecException {
        // The file must hold raw DER PKCS#8 bytes; keyAlg selects the KeyFactory, and a key that
        // does not fit that algorithm fails in generatePrivate.
        PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(load(f));
        KeyFactory kf = KeyFactory.getInstance(keyAlg, provider);
        return kf.generatePrivate(ks);
    }

    public X509Certificate loadX509Certificate(File f) throws IOException, CertificateException {
        // The holder parses the bytes as an ASN.1 encoded certificate, then the converter turns it
        // into a JCA X509Certificate using the injected provider.
        X509CertificateHolder cert = new X509CertificateHolder(load(f));
        return new JcaX509CertificateConverter().setProvider(provider).getCertificate(cert);
    }

    /**
     * Load all server certificates together with their private keys
     */
    public CertificateKey[] loadServerCertificates() {
        File dir = new File(config.getString("tunnel.servers.dir", "tunnel/servers"));
        final List<CertificateKey> list = new LinkedList<>();

        // The filter is run only for its side effect of filling list; the array listFiles returns
        // is ignored.
        dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String name = pathname.getName();
                if (name.endsWith(".crt")) {
                    // Drops "crt" but keeps the dot: "srv.crt" has length 7, substring(0, 4) is
                    // "srv.", giving "srv.key" in the same directory.
                    File kf = new File(pathname.getParent(), name.substring(0, name.length() - 3) + "key");
                    try {
                        X509Certificate certificate = loadX509Certificate(pathname);
                        // The certificate's public key algorithm chooses the KeyFactory for its
                        // private key.
                        PrivateKey privateKey = loadPrivateKey(kf, certificate.getPublicKey().getAlgorithm());
                        list.add(new CertificateKey(certificate, privateKey));
                    } catch (Throwable t) {
                        // A pair that fails to load is logged and skipped; if none load, the array
                        // is empty and getCertificate throws for every peer.
                        LOG.log(Level.WARNING, "{0}: {1}", new Object[]{t.getClass().getSimpleName(), t.getMessage()});
                    }
                    return true;
                }
                return false;
            }
        });
        return list.toArray(new CertificateKey[0]);
    }

    @Override
    public Throwable call() throws Exception {
        try {
            Server<ServerExtraParam> server = new Server<>();
            // Only the exact value "yes" turns the proxy protocol on.
            boolean useProxyProto = "yes".equals(config.getString("tunnel.use.proxy.proto", "no"));
            server.start(listenAddress.getPort(), backlog, listenAddress.getAddress(),
                    this, extraParamParser, this, contextFactory,
                    eventHandler, useProxyProto
            );
        } catch (Throwable t) {
            // The failure is returned instead of thrown, so the FutureTask from start() yields it
            // as its result; null means server.start returned normally.
            LOG.log(Level.SEVERE, t.getMessage(), t);
            return t;
        }
        return null;
    }

    @Override
    public X509Certificate[] get(CertificateMatch match) throws ProviderException {
        List<X509Certificate> list = new LinkedList<>();
        list.addAll(Arrays.asList(trustedCertificateProvider.get(match)));
        list.addAll(Arrays.asList(jksTrustedCertificateProvider.get(match)));
        list.addAll(Arrays.asList(intermediateCertificateProvider.get(match)));
        return list.toArray(new X509Certificate[0]);
    }

    @Override
    public STPV1Params get(Context context, STPV1Params peerParams) throws Exception {
        // Exactly one extra param is required; null or any other count is rejected before parsing.
        if (peerParams.getExtraParams() == null || peerParams.getExtraParams().length != 1) {
            throw new IllegalArgumentException("Bad Client extra param");
        }
        ServerExtraParam sep = extraParamParser.parse(peerParams.getExtraParams());
        // "& 0xFF" keeps the low 8 bits as a non-negative number, so an ID of -1 reads key
        // tunnel.destination.255.certificate.cn. An unset key stores "", which lets getCertificate
        // accept any certificate on the peer's curve.
        context.setValue("certificate.cn", config.getString("tunnel.destination." + (sep.getDstID() & 0xFF) + ".certificate.cn", ""));

        // cipher engine
        CipherEngine ce = cipherEngine;
        if (ce == null) {
            // Drawn from the injected Random for each connection, so two sessions can use
            // different engines and modes.
            ce = CipherEngine.values()[random.nextInt(CipherEngine.values().length)];
        }
        // mode
        Mode m = mode;
        if (m == null) {
            m = Mode.values()[random.nextInt(Mode.values().length)];
        }
        // The key exchange is always ECDH_SHA256_X, whatever the peer proposed.
        return new STPV1Params(KeyExchange.ECDH_SHA256_X, ce, m);
    }

    @Override
    public X509Certificate getCertificate(Context context, X509Certificate peerCertificate) {
        for (CertificateKey ck : serverCertificateKeys) {
            if (CipherUtil.ecDomainParametersMatch(peerCertificate, ck.getCertificate())) {
                Object o = context.getValue("certificate.cn");
                if (o == null || o.toString().isEmpty()) {
                    return ck.getCertificate();
                } else {
                    String cn = o.toString();
                    // The subject DN string is split into an attribute map; a certificate with no
                    // CN attribute never matches a required CN.
                    Map<String, String> rdn = x500NameUtil.split(ck.getCertificate().getSubjectDN().getName());
                    if (rdn.containsKey("CN") && rdn.get("CN").equals(cn)) {
                        return ck.getCertificate();
                    }
                }
            }
        }
        // Reached when no certificate shares the peer's curve, or none with that curve has the
        // required CN.
        throw new IllegalStateException("No matching server certificate for peer");
    }

    @Override
    public byte[] generate(Context context, X509Certificate peerCertificate, KeyExchange keyExchange) {
        PrivateKey serverPrivateKey = null;
        // the key of the certificate getCertificate sent, chosen by curve and the destination's CN
        X509Certificate serverCertificate = getCertificate(context, peerCertificate);
        for (CertificateKey ck : serverCertificateKeys) {
            // Matched by certificate equality against the entries loaded in start().
            if (ck.getCertificate().equals(serverCertificate)) {
                serverPrivateKey = ck.getPrivateKey();
                break;
            }
        }
        return CipherUtil.makeSharedSecretKey(serverPrivateKey, peerCertificate, keyExchange);
    }

    @Override
    public Handshake get(int version, FinishMessageHandler finishMessageHandler) throws Exception {
        // Only protocol version 1 has a handshake; any other version is rejected.
        if (version != 1) {
            throw new IllegalArgumentException("Bad proto version: " + version);
        }
        // This instance fills three of the handshake's collaborators, so it reads the certificate
        // array and cipher fields set in start().
        return new STPV1ServerHandshake(provider, random,
                this, this, this, finishMessageHandler, peerCertificateVerifier);
    }

    @Override
    public Socket create(ExtraParam ep) throws Exception {
        // The cast assumes ep came from ServerExtraParamParser.
        ServerExtraParam sep = (ServerExtraParam) ep;
        String host = config.getString("tunnel.destination." + (sep.getDstID() & 0xFF) + ".host", "");
        int port = config.getInteger("tunnel.destination." + (sep.getDstID() & 0xFF) + ".port", 0);
        // Settings are looked up per destination ID masked to 0..255; port defaults to 0 and the
        // connect timeout to 10000 ms.
        int connTimeout = config.getInteger("tunnel.destination." + (sep.getDstID() & 0xFF) + ".connection.timeout.ms", 10000);
        if (host.isEmpty()) {
            // An unconfigured destination gets no socket and no connection attempt.
            return null;
        }
        SocketAddress sa = new InetSocketAddress(host, port);
        Socket socket = new Socket();
        // Blocks up to connTimeout; a refused or timed-out connection throws to the caller.
        socket.connect(sa, connTimeout);
        return socket;
    }

    private List<X509Certificate> loadIntermediateCerts() {
        final List<X509Certificate> list = new ArrayList<>();
        File dir = new File(config.getString("tunnel.intermediate.certs", "tunnel/certs"));
        // A missing directory yields an empty list; both .crt and .cer files are read, and any
        // that fail to parse are logged and skipped.
        if (dir.exists()) {
            dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String name = pathname.getName();
                    if (name.endsWith(".crt") || name.endsWith(".cer")) {
                        try {
                            X509Certificate certificate = loadX509Certificate(pathname);
                            list.add(certificate);
                        } catch (Throwable t) {
                            LOG.log(Level.WARNING, "{0}: {1}", new Object[]{t.getClass().getSimpleName(), t.getMessage()});
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
        return list;
    }
}
