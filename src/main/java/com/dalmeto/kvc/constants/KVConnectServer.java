package com.dalmeto.kvc.constants;

import java.net.URL;

/**
 * Describes one KV-Connect endpoint together with the truststore used for its TLS connection. The
 * constructor is package-private, so only this package creates instances,
 * namely Consts.
 */
public class KVConnectServer {

    private final String name;
    private final String serverUrl;

    private final String trustStoreType;
    private final URL trustStore;
    private String trustStorePassword;

    KVConnectServer(String name, String serverUrl, String trustStoreType, URL trustStore, String trustStorePassword) {
        this.name = name;
        this.serverUrl = serverUrl;
        this.trustStoreType = trustStoreType;
        this.trustStore = trustStore;
        this.trustStorePassword = trustStorePassword;
    }

    public String getName() {
        return name;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getTrustStoreType() {
        return trustStoreType;
    }

    public URL getTrustStore() {
        return trustStore;
    }

    public String getTrustStorePassword() {
        return trustStorePassword;
    }

}
