package uz.yt.eimzo.server.module;

import com.google.inject.Inject;
import com.google.inject.Provider;

import io.grpc.Grpc;
import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.TlsChannelCredentials;

import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import uz.yt.eimzo.server.conf.Config;

public class ManagedChannelProvider implements Provider<ManagedChannel> {

    final ManagedChannel managedChannel;

    @Inject
    public ManagedChannelProvider(Config config) throws Exception {
        String host = config.getString("vpn.connect.host", "127.0.0.1");
        int port = config.getInteger("vpn.connect.port", 3443);

        ManagedChannelBuilder<?> channelBuilder;

        // Any value but exactly yes, including an absent setting, leaves TLS off.
        if (config.getString("vpn.tls.enabled", "no").equals("yes")) {
            TlsChannelCredentials.Builder tlsBuilder = TlsChannelCredentials.newBuilder();

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The key store password both opens the PKCS12 file and unlocks its private keys, so
            // both must match; a missing or unreadable file makes the constructor throw.
            try (FileInputStream kfis = new FileInputStream(config.getString("vpn.key.file.path", ""))) {
                keyStore.load(kfis, config.getString("vpn.key.password", "").toCharArray());

                kmf.init(keyStore, config.getString("vpn.key.password", "").toCharArray());
            }

            KeyStore trustStore = KeyStore.getInstance("JKS");
            try (FileInputStream tfis = new FileInputStream(config.getString("vpn.truststore.file.path", "keys/vpn.jks"))) {
                trustStore.load(tfis, config.getString("vpn.truststore.password", "12345678").toCharArray());

                // Certificates in this store decide which server certificates the channel accepts.
                tmf.init(trustStore);
            }

            tlsBuilder.keyManager(kmf.getKeyManagers());
            tlsBuilder.trustManager(tmf.getTrustManagers());

            channelBuilder = Grpc.newChannelBuilderForAddress(host, port, tlsBuilder.build());
        } else {
            channelBuilder = ManagedChannelBuilder.forAddress(host, port);
            channelBuilder.usePlaintext();
        }

        managedChannel = channelBuilder.build();
    }

    @Override
    public ManagedChannel get() {
        return managedChannel;
    }
}
