/*
 * Starts the signing server: it prints the bundled EULA, loads properties, builds a Guice injector
 * from them, and serves the selected handlers on a JDK HttpServer. The order matters. The EULA
 * step can end the process before anything listens. Config comes from the injector, and every
 * handler is member-injected before its context is registered. Optional parts are switched on by
 * settings: a metrics server, the mobile handlers and a tunnel server. A shutdown hook stops the
 * request pool, the HTTP server and, if it was started, the metrics server.
 */
package uz.yt.eimzo.server;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.sun.net.httpserver.HttpServer;

import io.prometheus.client.CollectorRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import uz.yt.eimzo.server.conf.Config;
import uz.yt.eimzo.server.handler.AbstractHandler;
import uz.yt.eimzo.server.handler.AuthHandler;
import uz.yt.eimzo.server.handler.ChallengeHandler;
import uz.yt.eimzo.server.handler.DigestHandler;
import uz.yt.eimzo.server.handler.Join2Pkcs7Handler;
import uz.yt.eimzo.server.handler.PingHandler;
import uz.yt.eimzo.server.handler.Pkcs7MakeAttachedHandler;
import uz.yt.eimzo.server.handler.Pkcs7SignerInfoHandler;
import uz.yt.eimzo.server.handler.Pkcs7VerifyAttachedHandler;
import uz.yt.eimzo.server.handler.Pkcs7VerifyDetachedHandler;
import uz.yt.eimzo.server.handler.TimestampDataHandler;
import uz.yt.eimzo.server.handler.TimestampPkcs7Handler;
import uz.yt.eimzo.server.handler.TunnelInfoHandler;
import uz.yt.eimzo.server.metrics.MetricsServer;
import uz.yt.eimzo.server.mobile.handler.MobileAuthHandler;
import uz.yt.eimzo.server.mobile.handler.MobileAuthenticateHandler;
import uz.yt.eimzo.server.mobile.handler.MobileSignHandler;
import uz.yt.eimzo.server.mobile.handler.MobileStatusHandler;
import uz.yt.eimzo.server.mobile.handler.MobileUploadHandler;
import uz.yt.eimzo.server.mobile.handler.MobileVerifyHandler;
import uz.yt.eimzo.server.module.AppModule;
import uz.yt.eimzo.server.service.tunnel.TunnelServer;

public class Application {

	private final static Logger LOG = Logger.getLogger(Application.class.getName());

	private static final ResourceBundle bundle = ResourceBundle.getBundle("version");

	/**
	 * A version string ending in -SNAPSHOT is logged and exposed without that suffix.
	 */
	public static final String VERSION = bundle.getString("version").replace("-SNAPSHOT", "");

	/**
	 * Static so that the shutdown hook can reach it; it stays null unless metrics are enabled.
	 */
	public static MetricsServer metricsServer = null;

	public static void main(String[] args) throws IOException {

		LOG.log(Level.INFO, "e-imzo-server version: {0}", VERSION);
		
		// Runs first, so a missing or unreadable EULA exits with status 1 before config is read or
		// a port is bound.
		showEula();

		Properties properties = loadConfig(args);

		// AppModule gets the raw properties; the Config instance and all @Inject fields of the
		// handlers come from this injector.
		Injector injector = Guice.createInjector(new AppModule(properties));

		Config config = injector.getInstance(Config.class);

		InetSocketAddress listenAddress = new InetSocketAddress(
				config.getString("listen.ip", "127.0.0.1"),
				config.getInteger("listen.port", 8888));

		// A backlog of 0, the default here, leaves the queue length to the system default.
		HttpServer server = HttpServer.create(listenAddress,
				config.getInteger("http.server.backlog", 0));

		// Prefixed to every handler path, so "/api" turns "/backend/auth" into
		// "/api/backend/auth".
		String parentContext = config.getString("http.server.parent.context", "");

		// if enabled create and run metrics server
		if (config.getString("metrics.server.enabled", "false").equals("true")) {

			// Reached only when the setting is exactly "true". The metrics server exposes the
			// default registry, where each handler's histogram and counter are registered.
			InetSocketAddress metricsServerListenAddress = new InetSocketAddress(
					config.getString("metrics.server.listen.ip", "127.0.0.1"),
					config.getInteger("metrics.server.listen.port", 8889));

			metricsServer = new MetricsServer(metricsServerListenAddress, CollectorRegistry.defaultRegistry);
			LOG.log(Level.INFO, "Metrics server is running on: {0}", metricsServerListenAddress);
		}

		// Requests run on a fixed pool of this many threads, 10 by default; the shutdown hook
		// stops it.
		ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(
				config.getInteger("http.server.threads.count", 10));

		List<AbstractHandler> handlerList = new ArrayList<>();
		handlerList.add(new PingHandler());
		handlerList.add(new ChallengeHandler());
		handlerList.add(new AuthHandler());
		handlerList.add(new TimestampPkcs7Handler());
		handlerList.add(new TimestampDataHandler());
		handlerList.add(new Pkcs7VerifyAttachedHandler());
		handlerList.add(new Pkcs7VerifyDetachedHandler());
		handlerList.add(new Pkcs7MakeAttachedHandler());
		handlerList.add(new Pkcs7SignerInfoHandler());
		handlerList.add(new Join2Pkcs7Handler());
		handlerList.add(new DigestHandler());

		// The six mobile handlers are registered only when mobile.siteId is non-empty.
		if (!config.getString("mobile.siteId", "").equals("")) {
			handlerList.add(new MobileAuthHandler());
			handlerList.add(new MobileSignHandler());
			handlerList.add(new MobileStatusHandler());
			handlerList.add(new MobileUploadHandler());
			handlerList.add(new MobileAuthenticateHandler());
			handlerList.add(new MobileVerifyHandler());
		}

		// Only the exact value "yes" enables the tunnel; it listens on all interfaces, port 4443,
		// unless configured otherwise.
		if (config.getString("tunnel.enabled", "no").equals("yes")) {
			InetSocketAddress tunnelListenAddress = new InetSocketAddress(
					config.getString("tunnel.listen.ip", "0.0.0.0"),
					config.getInteger("tunnel.listen.port", 4443));

			TunnelServer tunnelServer = new TunnelServer(tunnelListenAddress,
					config.getInteger("tunnel.server.backlog", 0));
			// Members are injected before start(), so the tunnel server has its dependencies when
			// it begins accepting.
			injector.injectMembers(tunnelServer);
			handlerList.add(new TunnelInfoHandler(tunnelServer));
			tunnelServer.start();
		}

		for (AbstractHandler h : handlerList) {
			// Injection comes before configure() because configure calls init(), which a subclass
			// may override to use injected fields.
			injector.injectMembers(h);
			h.configure(server, parentContext);
			LOG.log(Level.INFO, "Registered: {0}", h.getPath());
		}

		// The executor has to be set before start(); without it the server would use its default
		// executor.
		server.setExecutor(threadPoolExecutor);

		server.start();

		LOG.log(Level.INFO, "Started http server on: {0}", listenAddress);

		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				LOG.info("Stopping http server");
				threadPoolExecutor.shutdown();
				// Waits up to this many seconds, 1 by default, for current exchanges before
				// closing.
				server.stop(config.getInteger("http.server.wait.before.quit", 1));

				if (metricsServer != null) {
					LOG.info("Stopping metrics server");
					metricsServer.stop();
				}
			}
		});
	}

	/**
	 * Reads config.properties, or the single command-line argument when exactly one is given. The
	 * properties.filename system property overrides both.
	 */
	private static Properties loadConfig(String[] args) throws FileNotFoundException, IOException {
		Properties properties = new Properties();

		String fileName = "config.properties";
		if (args.length == 1) {
			fileName = args[0];
			LOG.log(Level.INFO, "Config file:{0}", fileName);
		}

		File f = new File(System.getProperty("properties.filename", fileName));

		// A missing file is logged and yields empty Properties, so every setting falls back to its
		// default.
		if (f.exists()) {
			LOG.log(Level.INFO, "Loading config from file:{0}", f.getAbsolutePath());
			try (FileReader fileReader = new FileReader(f)) {
				properties.load(fileReader);
			}
		} else {
			LOG.log(Level.INFO, "Config file [{0}] it not found", f.getAbsolutePath());
		}

		return properties;
	}
	
	/**
	 * Reads eula.txt from the classpath beside this class and prints it to standard output.
	 */
	private static void showEula() {
		try {
			InputStream is = Application.class.getResourceAsStream("eula.txt");
			
			int BUFFER_SIZE = 1024;
		    char[] buffer = new char[BUFFER_SIZE];
		    StringBuilder out = new StringBuilder();
		    
		    Reader in = new InputStreamReader(is, "UTF-8");
		    // Reads 1024 chars at a time until read returns -1 at end of stream.
		    while (true) {
		        int rsz = in.read(buffer, 0, buffer.length);
		        if (rsz < 0)
		            break;
		        out.append(buffer, 0, rsz);
		    }
		    
		    String text = out.toString();
		    String OS = System.getProperty("os.name", "generic").toLowerCase(Locale.ENGLISH);
		    // An os.name containing "win" gets the text re-encoded as Cp866. The writer is
		    // flushed, not closed, so System.out stays open.
		    if (OS.indexOf("win") >= 0) {
		    	Writer w = new OutputStreamWriter(System.out, "Cp866");
				w.write(text);
				w.flush();
		    } else {
		    	System.out.println(text);
		    }
			
		} catch (Throwable t) {
			// Any failure, including a missing resource (a null stream makes the reader
			// constructor throw), is logged and ends the process with status 1.
			LOG.log(Level.SEVERE, "", t);
			System.exit(1);
		}
	}
}
