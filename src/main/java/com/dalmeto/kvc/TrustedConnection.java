package com.dalmeto.kvc;

import com.dalmeto.kvc.rest.KVConnectRestException;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.Crypto;
import com.dalmeto.kvc.security.KVKeystore;
import com.dalmeto.kvc.security.SSLContextCreation;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
    Die Klasse TrustedConnection baut aus Keystore und Benutzerdaten einen
    RESTClient mit SSLContext fuer die Verbindung zum Server auf.
 */
public class TrustedConnection {

    /** Logger **/
    protected static final Logger LOG = LoggerFactory.getLogger(TrustedConnection.class);

    private Crypto crypto;
    private RESTClient rest;

    private String keystorePath;
    private String keystorePw;
    private String serverUrl;
    private String userName;
    private String userPassword;
    private KVUser user;

    public TrustedConnection(Crypto crypto, UserData userData, String serverUrl) {
        this.crypto = crypto;
        this.userName = userData.userName;
        this.userPassword = userData.userPassword;
        this.keystorePath = userData.keyStorePath;
        this.keystorePw = userData.keyStorePassword;
        this.serverUrl = serverUrl;
        initRestClient();
    }

    public TrustedConnection(String keystorePath, String keystorePassword,
			 String serverUrl, String username,
			 String userPassword) {
	this.keystorePath = keystorePath;
	this.keystorePw = keystorePassword;
	this.serverUrl = serverUrl;
	this.userName = username;
	this.userPassword = userPassword;

	crypto = new Crypto(keystorePath, keystorePw);

	initRestClient();
    }

    private void initRestClient() {
        KVKeystore keystore = crypto.getKvKeystore();
        SSLContextCreation sslCC = new SSLContextCreation(keystore, keystorePw);
        SSLContext sslContext = sslCC.createSSLContext();
        rest = new RESTClient(serverUrl, sslContext, userName, userPassword);
    }

    /**
     * Erstellt einen neuen User für die Verbindung
     * @return user KVUser
     * @throws KVConnectRestException Fehler
     */
    public KVUser makeUser() throws KVConnectRestException {
        user = new KVUser(userName, userPassword,rest);
        return user;
    }
    
    public KVUser getUser() throws KVConnectRestException {
    	if (this.user == null)
    		makeUser();
    	return this.user;
    }

    /**
     * Getter fuer den RESTClient
     * @return rest , die {@link RESTClient} Klasse
     */
    public RESTClient getRest() {
        return rest;
    }
    
    /**
     * Getter fuer die ServerURL
     * @return Server-URL
     */
    public String getServerUrl(){
        return serverUrl;
    }

    /**
     * Getter fuer das Keystore-passwort
     * @return Keystore-passwort ( String )
     */
    public String getKeystorePw() {
        return keystorePw;
    }

    /**
     * Getter fuer den Pfad zum Keystore
     * @return Keystore Pfad ( String )
     */
    public String getKeystorePath() {
        return keystorePath;
    }

    /**
     * Getter fuer die Crypto
     * @return crypto
     */
    public Crypto getCrypto() {
        return crypto;
    }
}
