/*
 * Sets up everything needed to talk to a KV-Connect server in a single constructor call. It copies
 * the user's name, password and the server URL, creates a Crypto with the requested RSA key length
 * and the keystore path and password from UserData, and hands it to a TrustedConnection. makeUser
 * is called on that connection before its user and REST client are read and kept for the getters.
 * A KVConnectRestException from this setup propagates out of the constructor.
 */
package com.dalmeto.kvc.security;

import com.dalmeto.kvc.KVUser;
import com.dalmeto.kvc.TrustedConnection;
import com.dalmeto.kvc.UserData;
import com.dalmeto.kvc.constants.KVConnectServer;
import com.dalmeto.kvc.rest.KVConnectRestException;
import com.dalmeto.kvc.rest.RESTClient;

/**
 * Vorbereitung der Verbindung zum kv connect server
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class PrepareConnection {
	
    private Crypto crypto;
    private String userName;
    private String userPassword;
    private String serverUrl;
    private UserData userData;
    private RESTClient rest;
    private KVUser user;

    /**
     * Initiates the connection to the KV-Server
     *
     * @param data
     * @param keyLength (size of RSA keys in bits)
     */
    public PrepareConnection(KVConnectServer server, UserData data, int keyLength) throws KVConnectRestException {
        this.userName = data.userName;
        this.userPassword = data.userPassword;
        this.serverUrl = server.getServerUrl();
        this.userData = data;

        initRestClient(keyLength, data, server);
    }

    private void initRestClient(int keyLength, UserData data, KVConnectServer kvConnectServer) throws KVConnectRestException {
    	
        // A new Crypto is built for each connection from the keystore path and password held in
        // UserData.
        crypto = new Crypto(keyLength, data.keyStorePath, data.keyStorePassword, true, kvConnectServer);
        TrustedConnection connection = new TrustedConnection(crypto, data, serverUrl);
        connection.makeUser();
        this.user = connection.getUser();
        rest =  connection.getRest();

    }

    public UserData getUserData() {
        return userData;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public RESTClient getRest() {
        return rest;
    }

    public Crypto getCrypto() {
        return crypto;
    }

    public KVUser getUser() {
        return user;
    }

    
}
