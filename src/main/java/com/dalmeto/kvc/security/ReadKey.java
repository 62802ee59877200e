package com.dalmeto.kvc.security;

import java.io.FileReader;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.util.io.pem.PemReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Liest RSA-Schlüssel aus den pem Dateien, die RSAKey schreibt.
 */
public class ReadKey {

	protected static final Logger LOG = LoggerFactory.getLogger(ReadKey.class);

	/**
	 * Liest einen öffentlichen Schlüssel ("PUBLIC KEY", X.509-kodiert).
	 *
	 * @param filename Pfad der pem Datei
	 * @return öffentlicher Schlüssel oder null bei einem Fehler
	 */
	public PublicKey readPublic(String filename) {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(readPem(filename)));
		} catch (IOException | GeneralSecurityException e) {
			LOG.error("Öffentlicher Schlüssel konnte nicht gelesen werden. {}", e.getMessage());
		}
		return null;
	}

	/**
	 * Liest einen privaten Schlüssel ("PRIVATE KEY", PKCS#8-kodiert).
	 *
	 * @param filename Pfad der pem Datei
	 * @return privater Schlüssel oder null bei einem Fehler
	 */
	public PrivateKey readPrivate(String filename) {
		try {
			return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(readPem(filename)));
		} catch (IOException | GeneralSecurityException e) {
			LOG.error("Privater Schlüssel konnte nicht gelesen werden. {}", e.getMessage());
		}
		return null;
	}

	private byte[] readPem(String filename) throws IOException {
		try (PemReader pemReader = new PemReader(new FileReader(filename))) {
			return pemReader.readPemObject().getContent();
		}
	}
}
