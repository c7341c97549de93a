/*
 * Supplies trusted certificates from a JKS keystore file and passes each lookup to a library
 * keystore provider.
 */
package uz.yt.eimzo.server.service;

import com.google.inject.Inject;

import java.security.Provider;
import java.security.cert.X509Certificate;

import uz.yt.cams.pki.dto.CertificateMatch;
import uz.yt.cams.pki.exception.ProviderException;
import uz.yt.cams.pki.provider.JksTrustedCertificateProvider;
import uz.yt.cams.pki.provider.TrustedCertificateProvider;
import uz.yt.eimzo.server.conf.Config;

public class JksFileTrustedCertificateProvider implements TrustedCertificateProvider {

	private final JksTrustedCertificateProvider jtcp;

	@Inject
	public JksFileTrustedCertificateProvider(Config config, Provider provider) {
		// Path and password are read from config keys "tsp.jks.file.path" and
		// "tsp.jks.file.password" once, at construction, and fall back to the given defaults when
		// the keys are absent.
		jtcp = new JksTrustedCertificateProvider(provider,
				config.getString("tsp.jks.file.path", "keys/truststore.jks"),
				config.getString("tsp.jks.file.password", "CHANGE_ME").toCharArray());
	}

	@Override
	public X509Certificate[] get(CertificateMatch match) throws ProviderException {
		return jtcp.get(match);
	}
}
