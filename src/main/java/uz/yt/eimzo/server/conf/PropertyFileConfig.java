/*
 * Serves settings from a Properties object and falls back to the caller's default when a key is
 * missing or not an integer. When the config.debug.print system property is set, each key and its
 * value are logged once.
 */
package uz.yt.eimzo.server.conf;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PropertyFileConfig implements Config {

	private final static Logger LOG = Logger.getLogger(PropertyFileConfig.class.getName());

	private final Properties properties;
	private final boolean debug;
	private final Set<String> alreadyPrinted = new HashSet<>();

	public PropertyFileConfig(Properties properties) {
		this.properties = properties;
		// Only the presence of the system property counts; its value is ignored.
		debug = System.getProperty("config.debug.print") != null;
	}

	@Override
	public String getString(String key, String defval) {
		String value = properties.getProperty(key, defval);
		debugPrintKeyValue(key, value);
		return value;
	}

	@Override
	public Integer getInteger(String key, Integer defval) {
		Integer value;
		try {
			// A missing key parses String.valueOf(defval). Both a null default ("null") and a
			// non-numeric value end in the catch, which warns and returns defval.
			value = Integer.parseInt(properties.getProperty(key, String.valueOf(defval)));
		} catch (Throwable t) {
			LOG.log(Level.WARNING, "Failed to get integer value from config: [{0}], used default value: [{1}]",
					new Object[] {
							t.getMessage(),
							defval
					});
			value = defval;
		}
		debugPrintKeyValue(key, value);
		return value;
	}
	
	/**
	 * Synchronized because handlers on many pool threads share the HashSet.
	 */
	private synchronized void debugPrintKeyValue(String key, Object value) {
		if (debug && !alreadyPrinted.contains(key)) {
			alreadyPrinted.add(key);
			LOG.log(Level.CONFIG, "{0} = {1}", new Object[] {key, value});
		}
	}

}
