/*
 * Wires the server's object graph for Guice: it registers a Bouncy Castle security provider and
 * builds the configuration from the given properties. It then reads that configuration while
 * binding, to pick the cache, certificate status, notifier and time stamp implementations. Because
 * these choices are made inside configure, changed settings only apply to an injector created
 * afterwards. Most services are singletons.
 */
package uz.yt.eimzo.server.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import io.grpc.Channel;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Properties;
import java.util.Random;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import uz.yt.cams.pki.provider.CertificateStatusProvder;
import uz.yt.cams.pki.provider.TimeStampTokenProvider;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.conf.PropertyFileConfig;
import uz.yt.eimzo.server.mobile.service.storage.StorageService;
import uz.yt.eimzo.server.mobile.service.storage.redis.RedisStorageService;
import uz.yt.eimzo.server.mobile.util.ChallengeGenerator;
import uz.yt.eimzo.server.mobile.util.DocumentIdGenerator;
import uz.yt.eimzo.server.service.DirectCertificateStatusProvder;
import uz.yt.eimzo.server.service.DirectTimeStampTokenProvider;
import uz.yt.eimzo.server.service.JksFileTrustedCertificateProvider;
import uz.yt.eimzo.server.service.VpnCertificateStatusProvder;
import uz.yt.eimzo.server.service.VpnTimeStampTokenProvider;
import uz.yt.eimzo.server.service.auth.AuthService;
import uz.yt.eimzo.server.service.auth.impl.AuthServiceImpl;
import uz.yt.eimzo.server.service.cache.Cache;
import uz.yt.eimzo.server.service.cache.local.LocalCache;
import uz.yt.eimzo.server.service.cache.redis.RedisCache;
import uz.yt.eimzo.server.service.challenge.ChallengeStore;
import uz.yt.eimzo.server.service.challenge.impl.ChallengeStoreImpl;
import uz.yt.eimzo.server.service.notifier.Notifier;
import uz.yt.eimzo.server.service.notifier.kafka.KafkaNotifier;
import uz.yt.eimzo.server.service.notifier.log.LogNotifier;
import uz.yt.eimzo.server.service.notifier.rabbitmq.RabbitMQNotifier;
import uz.yt.eimzo.server.service.notifier.vpn.VpnNotifier;
import uz.yt.eimzo.server.service.tunnel.ClientsStateProvider;
import uz.yt.eimzo.server.util.ExceptionUtils;
import uz.yt.eimzo.server.util.IPv4Validator;
import uz.yt.eimzo.server.util.Pkcs7Utils;
import uz.yt.eimzo.server.util.TimeRangeValidator;
import uz.yt.eimzo.server.util.X500NameUtil;
import uz.yt.eimzo.tunnel.common.ContextFactory;
import uz.yt.eimzo.tunnel.server.ServerContextFactory;
import uz.yt.eimzo.tunnel.server.event.EventHandler;
import uz.yt.pkix.jcajce.provider.YTProvider;

public class AppModule extends AbstractModule {

    /**
     * Raw settings handed to PropertyFileConfig in configure; they are read there, not at
     * construction.
     */
    private final Properties properties;

    public AppModule(Properties properties) {
        this.properties = properties;
    }

    @Override
    protected void configure() {
        super.configure();

        // YTProvider.configure receives the provider before Security.addProvider registers it
        // JVM-wide, so the same configured instance is used through java.security.Security and
        // wherever java.security.Provider is injected.
        BouncyCastleProvider bcp = new BouncyCastleProvider();
        YTProvider.configure(bcp);
        Security.addProvider(bcp);

        bind(Provider.class).toInstance(bcp);

        // Gson parses and writes dates with this pattern, so JSON dates must use dots between
        // year, month and day and a 24-hour time with seconds.
        String dateFormat = "yyyy.MM.dd HH:mm:ss";
        Gson gson = new GsonBuilder().setDateFormat(dateFormat).create();
        bind(Gson.class).toInstance(gson);

        PropertyFileConfig config = new PropertyFileConfig(properties);
        bind(Config.class).toInstance(config);

        bind(Pkcs7Utils.class).in(Singleton.class);
        bind(X500NameUtil.class).in(Singleton.class);
        bind(IPv4Validator.class).in(Singleton.class);
        bind(ExceptionUtils.class).in(Singleton.class);
        bind(TimeRangeValidator.class).in(Singleton.class);

        // Exact, case-sensitive match: only the value redis selects RedisCache; an absent or any
        // other value falls back to LocalCache.
        if (config.getString("cache.type", "local").equals("redis"))
            bind(Cache.class).to(RedisCache.class).in(Singleton.class);
        else
            bind(Cache.class).to(LocalCache.class).in(Singleton.class);
        bind(ChallengeStore.class).to(ChallengeStoreImpl.class).in(Singleton.class);

        // The channel comes from ManagedChannelProvider, which builds it once in its constructor;
        // the singleton scope keeps one provider and therefore one channel for all injected users.
        bind(Channel.class).toProvider(ManagedChannelProvider.class).in(Singleton.class);

        // Only direct picks the direct certificate status client; the default and any other value
        // use the VPN one.
        if (config.getString("csp.connect.type", "vpn").equals("direct"))
            bind(CertificateStatusProvder.class).to(DirectCertificateStatusProvder.class).in(Singleton.class);
        else
            bind(CertificateStatusProvder.class).to(VpnCertificateStatusProvder.class).in(Singleton.class);
        bind(TrustedCertificateProvider.class).to(JksFileTrustedCertificateProvider.class).in(Singleton.class);

        bind(AuthService.class).to(AuthServiceImpl.class).in(Singleton.class);

        String notifierType = config.getString("notifier.connect.type", "vpn");

        // Unrecognised notifier types, misspellings included, fall back to LogNotifier rather than
        // failing at startup.
        switch (notifierType) {
            case "vpn":
                bind(Notifier.class).to(VpnNotifier.class).in(Singleton.class);
                break;
            case "rabbitmq":
                bind(Notifier.class).to(RabbitMQNotifier.class).in(Singleton.class);
                break;
            case "kafka":
                bind(Notifier.class).to(KafkaNotifier.class).in(Singleton.class);
                break;
            default:
                bind(Notifier.class).to(LogNotifier.class).in(Singleton.class);
                break;
        }

        // Same rule as above: only direct avoids the VPN time stamp provider.
        if (config.getString("tstp.connect.type", "vpn").equals("direct"))
            bind(TimeStampTokenProvider.class).to(DirectTimeStampTokenProvider.class).in(Singleton.class);
        else
            bind(TimeStampTokenProvider.class).to(VpnTimeStampTokenProvider.class).in(Singleton.class);

        // No scope here, so Guice creates a new SecureRandom for each injection; the two singleton
        // generators below therefore each keep their own instance.
        bind(Random.class).to(SecureRandom.class);
        bind(ChallengeGenerator.class).in(Singleton.class);
        bind(DocumentIdGenerator.class).in(Singleton.class);
        bind(StorageService.class).to(RedisStorageService.class).in(Singleton.class);

        // Created by hand so one object can be bound under two types; EventHandler below gets this
        // same instance, so tunnel event delivery and readers of ClientsStateProvider share one
        // object.
        ClientsStateProvider clientsStateProvider = new ClientsStateProvider();
        bind(ClientsStateProvider.class).toInstance(clientsStateProvider);

        bind(ContextFactory.class).to(ServerContextFactory.class).in(Singleton.class);
        bind(EventHandler.class).toInstance(clientsStateProvider);
    }
}
