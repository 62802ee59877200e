/*
 * Generates an RSA key pair with the JCA KeyPairGenerator as soon as it is constructed, using
 * either the given bit length or Consts.RSA_KEY_LENGTH, and exposes the pair through getKeys.
 * Helpers can Base64-encode keys and write PEM files named public.pem and private.pem relative to
 * the working directory.
 */
package com.dalmeto.kvc.security;

import com.dalmeto.kvc.constants.Consts;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.util.io.pem.PemObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Generate an RSA key pair
 */
public class RSAKey {

	protected static final Logger LOG = LoggerFactory.getLogger(RSAKey.class);

    private KeyPair keys = null;
    private PublicKey publicKey;
    /**
     * Default used by the no-argument constructor; the int constructor replaces it before
     * generating.
     */
    private int length = Consts.RSA_KEY_LENGTH;

   public RSAKey() {
		      keys = createRSAKey(length);
    }

    public RSAKey(int length) {
        this.length = length;
        keys = createRSAKey(length);
    }

    /**
     * On success both keys and publicKey are replaced, so each call produces a new pair; if RSA is
     * unavailable the error is only logged and the previous keys, null on the first call, are
     * returned.
     */
    public KeyPair createRSAKey(int length) {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            keyPairGenerator.initialize(length);
            this.keys = keyPairGenerator.generateKeyPair();
            publicKey = keys.getPublic();

        } catch (NoSuchAlgorithmException e) {
            LOG.error("RSA SChl\u00fcsselpaar konnte nicht generiert werden. {}", e.getMessage());
        }
        return keys;
    }

    /**
     * Reads the public key back from public.pem through ReadKey and returns its encoded bytes as
     * Base64.
     */
    private String publicKeyToString(PublicKey key) {
        ReadKey readKey = new ReadKey();
        PublicKey pub = readKey.readPublic("public.pem");
        return Base64.encodeBase64String(pub.getEncoded());
    }

    private String privateKeyToString(PrivateKey key) {
        return Base64.encodeBase64String(key.getEncoded());
    }

    private void saveKeysToFile(KeyPair keys) {
    	writePemFile(keys.getPublic(), "PUBLIC KEY", "public.pem");
        writePemFile(keys.getPrivate(), "PRIVATE KEY", "private.pem");
    }

    /**
     * Writes the key's encoded bytes under the given PEM label, overwriting any existing file; IO
     * errors are only logged.
     */
    private void writePemFile(Key key, String type, String filename) {
        System.out.println("Type " + type);
        try {
            PemObject keyPem = new PemObject(type, key.getEncoded());
            JcaPEMWriter pemWriter = new JcaPEMWriter(new OutputStreamWriter(new FileOutputStream(filename)));
            pemWriter.writeObject(keyPem);
            pemWriter.close();
        } catch (IOException e) {
            LOG.error("Fehler beim Schreiben der pem Dateien. {}", e.getMessage());
        }
    }

    // Getters

    /**
     * Get the length of the RSA Key
     * @return
     */
    public int getLength() {
        return length;
    }

    /**
     * Get the Key Pair
     * @return
     */
    public KeyPair getKeys() {
        return keys;
    }
}
