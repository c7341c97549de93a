/*
 * Stand-in for the maker's tunnel library, which can't be had: listens for tunnel clients and
 * serves each on its own thread. A client sends its protocol version byte and does the handshake;
 * then its bytes are relayed, unencrypted, to and from the destination its extra param names
 * until either side closes. Events go to the EventHandler under the client's address (from a
 * PROXY protocol v1 line when useProxyProto is set).
 */
package uz.yt.eimzo.tunnel.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import uz.yt.eimzo.tunnel.common.Context;
import uz.yt.eimzo.tunnel.common.ContextFactory;
import uz.yt.eimzo.tunnel.common.ExtraParam;
import uz.yt.eimzo.tunnel.common.handshake.Handshake;
import uz.yt.eimzo.tunnel.common.handshake.HandshakeFactory;
import uz.yt.eimzo.tunnel.common.protocol.STPV1Params;
import uz.yt.eimzo.tunnel.server.event.AuthEventInfo;
import uz.yt.eimzo.tunnel.server.event.ConnectEventInfo;
import uz.yt.eimzo.tunnel.server.event.EventHandler;
import uz.yt.eimzo.tunnel.server.event.EventInfo;
import uz.yt.eimzo.tunnel.server.event.UpstreamEventInfo;

public class Server<E extends ExtraParam> {

    private static final Logger LOG = Logger.getLogger(Server.class.getName());

    /**
     * Blocks, accepting clients, until the listening socket fails.
     */
    public void start(int port, int backlog, InetAddress address, HandshakeFactory handshakeFactory,
                      ServerExtraParamParser extraParamParser, UpstreamSocketFactory upstreamSocketFactory,
                      ContextFactory contextFactory, EventHandler eventHandler, boolean useProxyProto) throws IOException {
        try (ServerSocket serverSocket = new ServerSocket(port, backlog, address)) {
            while (true) {
                Socket client = serverSocket.accept();
                Thread thread = new Thread(() -> serve(client, handshakeFactory, extraParamParser, upstreamSocketFactory,
                        contextFactory, eventHandler, useProxyProto), "tunnel-client");
                thread.setDaemon(true);
                thread.start();
            }
        }
    }

    private void serve(Socket client, HandshakeFactory handshakeFactory, ServerExtraParamParser extraParamParser,
                       UpstreamSocketFactory upstreamSocketFactory, ContextFactory contextFactory,
                       EventHandler eventHandler, boolean useProxyProto) {
        String address = client.getRemoteSocketAddress().toString();
        try (Socket c = client) {
            InputStream rawIn = client.getInputStream();
            if (useProxyProto) {
                // PROXY TCP4 <source ip> <destination ip> <source port> <destination port>
                String[] proxy = readLine(rawIn).split(" ");
                if (proxy.length >= 6 && "PROXY".equals(proxy[0])) {
                    address = "/" + proxy[2] + ":" + proxy[4];
                }
            }
            final String clientAddress = address;
            Context context = contextFactory.create();
            eventHandler.connected(clientAddress, new ConnectEventInfo(clientAddress, new Date()));

            DataInputStream in = new DataInputStream(rawIn);
            DataOutputStream out = new DataOutputStream(client.getOutputStream());
            Handshake handshake = handshakeFactory.get(in.readUnsignedByte(), (ctx, peerCertificate) ->
                    eventHandler.authorized(clientAddress, new AuthEventInfo(peerCertificate.getSerialNumber().toString(16),
                            peerCertificate.getSubjectX500Principal().getName(), new Date())));
            STPV1Params peerParams = handshake.perform(context, in, out);

            try (Socket upstream = upstreamSocketFactory.create(extraParamParser.parse(peerParams.getExtraParams()))) {
                if (upstream == null) {
                    return;
                }
                eventHandler.upstream(clientAddress, new UpstreamEventInfo(upstream.getRemoteSocketAddress().toString(),
                        upstream.getLocalSocketAddress().toString(), new Date()));
                Thread back = new Thread(() -> relay(upstream, client), "tunnel-upstream");
                back.start();
                relay(client, upstream);
                back.join();
            }
        } catch (Exception e) {
            LOG.log(Level.WARNING, "{0}: {1}", new Object[]{address, e.toString()});
        } finally {
            eventHandler.disconnected(address, new EventInfo(new Date()));
        }
    }

    private static void relay(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException ignore) {
            // the other side closed
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }
}
