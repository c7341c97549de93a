/*
 * Stand-in for a tunnel client, which can't be had: connects to the tunnel with a client
 * certificate and key, does the stand-in handshake of STPV1ServerHandshake asking for a
 * destination id, then relays a local port, or standard input and output, through the tunnel.
 *
 * Usage: TunnelClient <certificate .crt> <key .key> <host> <port> <destination id> [local port]
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import uz.yt.cipher.CipherUtil;
import uz.yt.cipher.dto.KeyExchange;

public class TunnelClient {

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("usage: TunnelClient <certificate .crt> <key .key> <host> <port> <destination id> [local port]");
            System.exit(2);
        }
        File crt = new File(args[0]);
        String name = crt.getName().substring(0, crt.getName().length() - 4);
        X509Certificate certificate = PkiMaker.loadCertificate(crt.getParentFile(), name);
        PrivateKey key = PkiMaker.loadKey(crt.getParentFile(), name);
        String host = args[2];
        int port = Integer.parseInt(args[3]);
        int destination = Integer.parseInt(args[4]);
        if (args.length < 6) {
            Socket tunnel = connect(certificate, key, host, port, destination);
            InputStream fromTunnel = tunnel.getInputStream();
            Thread back = new Thread(() -> copy(fromTunnel, System.out));
            back.start();
            copy(System.in, tunnel.getOutputStream());
            tunnel.shutdownOutput();
            back.join();
            return;
        }
        try (ServerSocket local = new ServerSocket(Integer.parseInt(args[5]), 0, InetAddress.getLoopbackAddress())) {
            System.out.println("Relaying 127.0.0.1:" + args[5] + " through the tunnel");
            while (true) {
                Socket client = local.accept();
                Socket tunnel = connect(certificate, key, host, port, destination);
                new Thread(() -> relay(client, tunnel)).start();
                new Thread(() -> relay(tunnel, client)).start();
            }
        }
    }

    /**
     * Opens a tunnel connection to the destination id; throws when the server refuses the client.
     */
    public static Socket connect(X509Certificate certificate, PrivateKey key, String host, int port, int destination) throws Exception {
        Socket socket = new Socket(host, port);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        byte[] encoded = certificate.getEncoded();
        out.writeByte(1);
        out.writeInt(encoded.length);
        out.write(encoded);
        out.writeInt(1);
        out.writeInt(1);
        out.writeByte(destination);
        out.flush();
        try {
            if (in.readUnsignedByte() != 1) {
                throw new IOException("refused: " + in.readUTF());
            }
            byte[] serverCertificate = new byte[in.readInt()];
            in.readFully(serverCertificate);
            X509Certificate server = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(serverCertificate));
            KeyExchange keyExchange = KeyExchange.valueOf(in.readUTF());
            in.readUTF();
            in.readUTF();
            byte[] nonce = new byte[32];
            in.readFully(nonce);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(CipherUtil.makeSharedSecretKey(key, server, keyExchange), "HmacSHA256"));
            byte[] proof = mac.doFinal(nonce);
            out.writeInt(proof.length);
            out.write(proof);
            out.flush();
            if (in.readUnsignedByte() != 1) {
                throw new IOException("refused");
            }
        } catch (Exception e) {
            socket.close();
            throw e;
        }
        return socket;
    }

    private static void relay(Socket from, Socket to) {
        try {
            copy(from.getInputStream(), to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignore) {
            // the other side closed
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                out.flush();
            }
        } catch (IOException ignore) {
            // the other side closed
        }
    }
}
