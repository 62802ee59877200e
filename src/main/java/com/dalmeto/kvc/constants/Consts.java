/*
 * Holds fixed cryptographic choices, the sender system identifier, mail settings, certificate
 * aliases and test account values, and builds the two KV-Connect server descriptions at class
 * load. builtInKVConnectServer loads each server's truststore from the classpath. The static block
 * then registers both servers in builtInServers, and getKVConnectServer looks them up there by
 * name. Static fields initialise in textual order, so the map must stay declared above the server
 * fields and the block must stay below them.
 */
package com.dalmeto.kvc.constants;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;

public class Consts {

    /**
     * JCA signature name: a SHA-256 digest signed with RSA.
     */
    public static final String SIGNING_ALGORITHM = "SHA256withRSA";
    public static final String SIGNING_CERTIFICATE_V2 = "SHA-256";
    public static final int RSA_KEY_LENGTH = 2048;

    /**
     * BouncyCastle object identifier for AES with a 256-bit key in CBC mode, used as a CMS
     * content-encryption algorithm.
     */
    public static final ASN1ObjectIdentifier ENCRYPTION_ALGORITHM = CMSAlgorithm.AES256_CBC;

    /**
     * Two fields separated by a semicolon: the system name, then the version.
     */
    public static final String SENDERSYSTEM = "tomedo;V1.0";

    public static final String KVC_MAIL_DELIMITER = "###--11223344556677889900-###";
    public static final String KVC_EMAIL_SUFFIX = "kv-safenet.de";

    /**
     * builtInKVConnectServer passes this to every built-in server, so both truststore files must
     * open with it.
     */
    public static final String TRUSTSTORE_PASSWORD = "trust";
    public static final String KV_USER_CERT = "kv-connect-user";
    public static final String KV_SERVER_CERT = "kv-connect-server";
    public static final String KV_ROOT_CERT = "kv-connect-root";
    public static final String KV_LINK_CERT = "kv-link-cert";

    public static final String TEST_SERVER_URL = "https://kvc-1.kvtg.kbv.de:8443/kvconnect/rest/";
    public static final String TEST_MESSAGE = "this is a test message";

    public static final String TEST_ACC_A_Name         = "example-user-a";
    public static final String TEST_ACC_A_PASSWORD     = "PASSWORD_PLACEHOLDER";
    public static final String TEST_ACC_A_KEYPASSWORD  = "KEY_PASSWORD_PLACEHOLDER";
    public static final String TEST_ACC_B_Name         = "example-user-b";
    public static final String TEST_ACC_B_PASSWORD     = "PASSWORD_PLACEHOLDER";
    public static final String TEST_ACC_B_KEYPASSWORD  = "KEY_PASSWORD_PLACEHOLDER";

    public static final String ECC_SIGNING_ALGORITHM = "SHA256withECDSA";
    public static final String EC_NAMED_CURVE = "brainpoolp384t1";

    private Consts() {
    }

////////////////// KVC SERVER
private static final Map<String, KVConnectServer> builtInServers = new HashMap<>();

    /**
     * Derives the truststore resource from the name: "production" gives
     * kvc-truststore-production.p12 at the classpath root. A missing file throws during class
     * initialisation, so the first use of Consts fails with ExceptionInInitializerError.
     */
    private static KVConnectServer builtInKVConnectServer(String name, String serverUrl) {
        final String trustStorePath = "kvc-truststore-" + name + ".p12";
        final URL trustStore = Consts.class.getClassLoader().getResource(trustStorePath);
        if (trustStore == null) {
            throw new RuntimeException("Trust-store not found in classpath: " + trustStorePath);
        }
        return new KVConnectServer(name, serverUrl, "PKCS12", trustStore, TRUSTSTORE_PASSWORD);
    }

    /**
     * Referenzumgebung 1 (Test)
     */
    public static final KVConnectServer REFERENCE_SERVER_1 =
            builtInKVConnectServer("reference1", "https://kvc-1.kvtg.kbv.de:8443/kvconnect/rest/");

    /**
     * Produktionsumgebung
     */
    public static final KVConnectServer PRODUCATION_SERVER =
            builtInKVConnectServer("production", "https://kvlink1.kv-safenet.de:8443/kvcserver/rest/");

    static {
        builtInServers.put("reference1", REFERENCE_SERVER_1);
        builtInServers.put("production", PRODUCATION_SERVER);
    }

    /**
     * Exact, case-sensitive lookup. An unknown or null name throws, and the message lists the
     * registered names in HashMap order.
     */
    public static KVConnectServer getKVConnectServer(final String name) {
        final KVConnectServer kvConnectServer = builtInServers.get(name);

        if (kvConnectServer == null) {
            throw new IllegalArgumentException("Unbekannter KV-Connect-Server: '" + name + "'. " +
                    "Erlaubte Werte sind: " + builtInServers.keySet().toString());
        }

        return kvConnectServer;
    }

}
