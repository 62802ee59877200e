package com.dalmeto.kvc;

import com.dalmeto.kvc.constants.KVConnectServer;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.KVKeystore;
import com.dalmeto.kvc.security.SSLContextCreation;

import java.net.URL;

import javax.net.ssl.SSLContext;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In dieser Klasse wird mit der Methode isOnline() der Serverstatus überprüft.
 */
public class ServerStatus {

	/** Logger **/
	protected static final Logger LOG = LoggerFactory.getLogger(ServerStatus.class);

	/**
	 * Restklient von RESTClient.
	 */
	private RESTClient rest;

	/**
	 * String für die Statusmeldung.
	 */
	private String statusMsg;

	/**
	 * Konstruktor, der aus den Serverdaten einen Truststore, einen SSLContext und einen RESTClient
	 * ohne Benutzerdaten erstellt, weil nur geprüft wird, ob der Server on-/offline ist.
	 * @param server KVConnectServer in dem die ServerData übergeben werden können (URLs).
	 */
	public ServerStatus(KVConnectServer server) {

		// Truststore erstellen
		URL trustStoreURL = server.getTrustStore();
		String trustStorePath = trustStoreURL.getPath().substring(0, trustStoreURL.getPath().length() - 4);
		KVKeystore trustStore = new KVKeystore(trustStorePath, server.getTrustStorePassword(), false);

		SSLContextCreation sslContextCreation = new SSLContextCreation(trustStore,server.getTrustStorePassword());

		SSLContext sslContext = sslContextCreation.createSSLContext();

		rest = new RESTClient(server.getServerUrl(), sslContext, null, null);
	}

	/**
	 * Methode, um den Status des Servers zu überprüfen (on- oder offline).
	 * Wenn der Statuscode 200 ist ==> online.
	 * Wenn der Statuscode ungleich 200 ist ==> offline.
	 * @return boolean zurück ob der Server on- oder offline ist.
	 */
	public boolean isOnline() {
		Response response = rest.getServerVersion();

		int status = response.getStatus();
		if (status == 200) {

			// Server Version abrufen
			statusMsg = response.readEntity(String.class);

			return true;
		} else {
			// Fehlermeldung
			HttpResponse hr = new HttpResponse(status);
			statusMsg = hr.getHttpMsg();
			response.close();

			LOG.error("Server kann nicht erreicht werden. Code: {} {}", status, hr.getHttpMsg());
			return false;
		}
	}

	/**
	 * Getter für die Statusmeldung
	 * @return Server-Version oder Meldung zum HTTP-Statuscode.
	 */
	public String getStatusMsg() {
		return statusMsg;
	}
}
