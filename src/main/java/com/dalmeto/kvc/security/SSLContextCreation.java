package com.dalmeto.kvc.security;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Erstellt aus einem KVKeystore einen SSLContext: den Zertifikaten des Keystores wird vertraut,
 * seine Schlüssel werden mit dem übergebenen Passwort angeboten.
 */
public class SSLContextCreation {

	private KVKeystore keystore;
	private String password;

	public SSLContextCreation(KVKeystore keystore, String password) {
		this.keystore = keystore;
		this.password = password;
	}

	/**
	 * Erstellt den SSLContext.
	 *
	 * @return SSLContext für die Verbindung zum Server
	 */
	public SSLContext createSSLContext() {
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keystore.getKeyStore(), password.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keystore.getKeyStore());

			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return sslContext;
		} catch (GeneralSecurityException e) {
			throw new KVKeystoreException(String.format("SSLContext konnte nicht erstellt werden: %s", e.toString()));
		}
	}
}
