package com.dalmeto.kvc;

import com.dalmeto.kvc.rest.KVConnectLoginFailedException;
import com.dalmeto.kvc.rest.KVConnectRestException;
import com.dalmeto.kvc.rest.RESTClient;

import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Benutzer der KV
 */
public class KVUser {

	/** Logger */
	protected static final Logger LOG = LoggerFactory.getLogger(KVUser.class);

	/** Benutzername */
	private String username;

	/** KV-Safenet Passwort */
	private String password;

	private String keyStorePath;
	private String keyStorePassword;

	/** Uid eines Benutzers */
	private String uid;

	/** boolean, ob das Passwort geändert werden muss */
	private boolean pwChangeNeeded;
	
	public KVUser(String name, String password, String uid) {
		this.username = name;
		this.password = password;
		this.uid = uid;
	}

	public KVUser(String name, String password, RESTClient rest) throws KVConnectRestException {
		this.username = name;
		this.password = password;

		fetchAccountInfo(rest);
	}

	public KVUser(UserData userData, RESTClient restClient) throws KVConnectRestException
    {
        this.username = userData.userName;
        this.password = userData.userPassword;
        this.keyStorePath = userData.keyStorePath;
        this.keyStorePassword = userData.keyStorePassword;

        fetchAccountInfo(restClient);
    }

	private void fetchAccountInfo(RESTClient rest)
			throws KVConnectRestException {
		// Konto-Daten des Benutzers abrufen. Ein Status ungleich 200 gilt
		// als fehlgeschlagene Anmeldung
		Response response = null;
		try {
			response = rest.exactSearchAccountData(username);

			int status = response.getStatus();
			if (status != 200) {
				throw new KVConnectLoginFailedException(String.format("Der Nutzer '%s' existiert nicht, ist gesperrt oder das angegebene Passwort ist falsch.", this.username), response);
			}

			Accounts accounts = response.readEntity(Accounts.class);
			uid = accounts.getUids()[0];
			pwChangeNeeded = accounts.accounts.get(0).passwordChangeNeeded;
		}
		finally {
			if(response != null) {
				response.close();
			}
		}
	}

	/**
	 * Getter für den Benutzernamen
	 * @return Benutzername
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Getter für das Passwort
	 * @return Passwort
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Getter für die Uid
	 * @return Uid
	 */
	public String getUid() {
		return uid;
	}

	/**
	 * Getter, ob das Passwort geändert werden muss
	 * @return true, wenn der Benutzer das Passwort ändern muss
	 */
	public boolean isPwChangeNeeded() {
		return pwChangeNeeded;
	}

	public String getKeyStorePath() {
		return keyStorePath;
	}

	public String getKeyStorePassword() {
		return keyStorePassword;
	}
}
