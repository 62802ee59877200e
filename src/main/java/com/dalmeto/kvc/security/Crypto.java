package com.dalmeto.kvc.security;

import com.dalmeto.kvc.certificate.CSR;
import com.dalmeto.kvc.certificate.KVCertificate;
import com.dalmeto.kvc.constants.KVConnectServer;

import java.io.File;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.operator.OperatorCreationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse zum Verarbeiten der Schlüssel und Zertifikate.
 *
 */
public class Crypto {

        protected static final Logger LOG = LoggerFactory.getLogger(Crypto.class);

		private PublicKey publicKey;
	    private PrivateKey privateKey;
	    
	    private KVKeystore kvKeystore;
	    
	    
	    /**
	     * Konstruktor der Klasse. Hier wird ein neues RSA Schlüsselpaar erstellt, der Keystore eingelesen
	     * und der TrustStore des KV-Connect-Servers importiert.
	     *
	     * @param keyLength Länge des RSA-Schlüssel
	     * @param keystoreLocation Pfad zum KeyStore
	     * @param storePassword Passwort zum KeyStore
	     * @param newStore true, wenn ein neuer KeyStore angelegt werden soll
	     * @param kvConnectServer KV-Connect-Server, dessen TrustStore importiert wird
	     */
	    public Crypto(int keyLength, String keystoreLocation, String storePassword, boolean newStore, KVConnectServer kvConnectServer) {
	    	
	    	// The new key pair is kept only in the fields; this constructor does not write it to
	    	// the keystore.
	    	this.createRSAKey(keyLength);
	    	
	    	this.kvKeystore = new KVKeystore(keystoreLocation, storePassword, newStore);
	    	// Runs after the keystore is opened or created, so the server's trust entries are
	    	// added to that store.
	    	this.kvKeystore.importFromOtherKeyStore(kvConnectServer.getTrustStore(), kvConnectServer.getTrustStoreType(), kvConnectServer.getTrustStorePassword());
	    }
	    
	    /**
	     *  Konstruktor öffnet bzw. erstellt nur den Keystore, erzeugt allerdings keine Schlüssel.
	     *
	     * @param keystoreLocation
	     * @param storePassword
	     * @param newStore
	     */
	    public Crypto(String keystoreLocation, String storePassword, boolean newStore) {
	    	
	    	this.kvKeystore = new KVKeystore(keystoreLocation, storePassword, newStore);
	    }
	    
	    /**
	     * Konstruktor öffnet einen bestehenden Keystore und lädt das Schlüsselpaar.
	     *
	     * @param keystoreLocation
	     * @param storePassword
	     */
	    public Crypto(String keystoreLocation, String storePassword) {
	    	
	    	try {
				// false means an existing store is opened, never created. Without a personal
				// certificate and its key the constructor throws.
				this.kvKeystore = new KVKeystore(keystoreLocation, storePassword, false);
				loadKeysFromStore();
			} catch (KeyStoreException e) {
				throw new KVKeystoreException(String.format("Konnte Schlüssel nicht aus dem Keystore laden: %s", e.getMessage()), e);
			}
	    	
	    }
	    
	    /**
	     * Konstruktor liest den KeyStore ein (legt ihn an, falls er noch nicht existiert), importiert den TrustStore
	     * des KV-Connect-Servers und lädt das gewünschte Schlüsselpaar.
	     *
	     * @param keystoreLocation
	     * @param storePassword
	     * @param kvConnectServer
	     * @param privRegExp Suchmuster für den privaten Schlüssel
	     * @param certRegEx Suchmuster für das Zertifikat
	     */
	    public Crypto(String keystoreLocation, String storePassword, KVConnectServer kvConnectServer, String privRegExp, String certRegEx) {
	    	
	    	// keystoreLocation is passed without its extension. For "data/ks", the check looks for
	    	// "data/ks.p12" and creates a new store only when that file is missing.
	    	this.kvKeystore = new KVKeystore(keystoreLocation, storePassword, !(new File(keystoreLocation + ".p12").exists()));
	    	this.kvKeystore.importFromOtherKeyStore(kvConnectServer.getTrustStore(), kvConnectServer.getTrustStoreType(), kvConnectServer.getTrustStorePassword());
	    	// Requires a certificate matching certRegEx; its public key is then used to pick the
	    	// matching private key.
	    	loadSpecifiedKeysFromStore(privRegExp, certRegEx);
	    }
	    
//----------------------------<-- certificates and keys -->------------------------------------------
	    /**
	     * Erstellt einen RSA Schlüssel.
	     *
	     * @param keyLength Schlüssellänge
	     */
	    private void createRSAKey(int keyLength) {
	        RSAKey rsaKey = new RSAKey(keyLength);
	        KeyPair keys = rsaKey.getKeys();

	        this.publicKey = keys.getPublic();
	        this.privateKey = keys.getPrivate();

	    }

	    /**
	     * Speichert ein Zertifikat ab.
	     *
	     * @param certStrings Kodiertes Zertifikat in String-Repräsentation
	     * @param aliases Alias, mit denen das Zertifikat im KeyStore gespeichert werden soll.
	     */
	    private void addKVConnectCertificates(String[] certStrings, String[] aliases) {
	        KVCertificate kvCert = new KVCertificate(certStrings);
	        X509Certificate[] certificates = kvCert.getCertificates();
	        kvKeystore.addCertificates(certificates, aliases);
	    }
	    
	    /**
	     * Aktualisiert das KV-Connect-Zertifikat des Anwenders. Benötigt Zertifikat als String-Repräsentation.
	     *
	     * @param certString Anwender-Zertifikat
	     * @return true bei Erfolg
	     */
	    public boolean updateKVConnectUserCert(String certString) {
	    	// Every update for this role is written under the same fixed alias as all other
	    	// callers.
	    	return updateCert(certString, "kv-connect-user");
	    }
	    
	    /**
	     * Aktualisiert das KV-Connect-Zertifikat des Wurzelzertifikats. Benötigt Zertifikat als String-Repräsentation
	     *
	     * @param certString Wurzelzertifikat
	     * @return true bei Erfolg
	     */
	    public boolean updateKVConnectRootCert(String certString) {
	    	return updateCert(certString, "kv-connect-root");
	    }
	    
	    /**
	     * Aktualisiert das KV-Connect-Zertifikat des KV-Connect-Servers. Benötigt Zertifikat als String-Repräsentation.
	     *
	     * @param certString Server-Zertifikat des KV-Connect-Servers
	     * @return true bei Erfolg
	     */
	    public boolean updateKVConnectServerCert(String certString) {
	    	return updateCert(certString, "kv-connect-server");
	    }
	    
	    /**
	     * Diese Methode aktualisiert ein Zertifikat, sie wird von den drei obenstehenden Methoden aufgerufen.
	     * Sie benötigt das Zertifikat als String-Repräsentation sowie den Alias zum Speichern des Zertifikats.
	     *
	     * @param certString	Zertifikat, welches gespeichert werden soll
	     * @param alias		Zertifikat wird unter diesem Alias gespeichert.
	     * @return true bei Erfolg und false, wenn das Zertifikat nicht zum KeyStore hinzugefügt werden konnte
	     */
	    private boolean updateCert(String certString, String alias) {
	    	// certString must encode exactly one certificate.
	    	KVCertificate kvCertificate = new KVCertificate(certString);
	    	X509Certificate cert = kvCertificate.getSingleCertificate();
	    	return this.kvKeystore.addCertificate(cert, alias);
	    }

	    /**
	     * Liest öffentlichen und geheimen Schlüssel aus den jeweiligen Dateien ein.
	     *
	     * @param publicKeyLocation Pfad zur Datei des öffentlichen Schlüssels
	     * @param privateKeyLocation Pfad zur Datei des geheimen Schlüssels
	     */
	    private void loadRSAKeys(String publicKeyLocation, String privateKeyLocation){
	        ReadKey readKey = new ReadKey();
	        this.publicKey = readKey.readPublic(publicKeyLocation);
	        this.privateKey = readKey.readPrivate(privateKeyLocation);
	    }
	    
	    /**
	     * Lädt das aktuelle persönliche Zertifikat und den zugehörigen privaten Schlüssel aus dem Keystore.
	     *
	     * @throws KeyStoreException wenn kein persönliches Zertifikat geladen werden kann
	     */
	    private void loadKeysFromStore() throws KeyStoreException {
	    	
	    	X509Certificate cert = this.kvKeystore.loadCurrentPersonalCertificate();
	    	
	    	if (cert == null) {
	    		throw new KeyStoreException("Cannot load personal certificate from keystore.");
	    	}
	    	
	    	this.publicKey = cert.getPublicKey();
	    	// The private key alias is derived from the certificate name, e.g. "abc" gives
	    	// "private_abc".
	    	String privateAlias = "private_" + this.kvKeystore.getPersonalCertName();
	    	
	    	this.privateKey = this.kvKeystore.getPrivateKey(privateAlias);
	    }
	    
	    /**
	     * Lädt zwei Schlüssel aus dem Keystore. Benötigt hierzu die Suchmuster für den privaten Schlüssel und das Zertifikat.
	     *
	     * @param privateRegEx
	     * @param certRegEx
	     */
	    private void loadSpecifiedKeysFromStore(String privateRegEx, String certRegEx) {
	    	X509Certificate cert = this.kvKeystore.loadPersonalCertByName(certRegEx);
	    	this.publicKey = cert.getPublicKey();
	    	this.privateKey = this.kvKeystore.loadPrivateKeyByName(privateRegEx, this.publicKey);
	    }

	    /**
	     * Verwendet Methode zum Erstellen eines Certificate Signing Request, dieser wird gebraucht, um im KV-Connect eine Zertifikat zu beantragen.
	     *
	     * @param name 			Common Name, Organisation, Organisationseinheit und Ort/Land des CSR
	     * @param signAlgo 		Signatur Algorithmus des CSR
	     * @param publicKey		Öffentlicher Schlüssel für den CSR
	     * @param privateKey	Geheimer Schlüssel, wird verwendet für digitale Signatur
	     * @return CSR-String-Repräsentation
	     */
	    public String createCSR(String name, String signAlgo, PublicKey publicKey, PrivateKey privateKey){
	        CSR certRequest = new CSR();
	        // Returns null when signing fails, so callers must check the result before sending it.
	        String csr = null;
	        try {
	            csr = certRequest.createCSR(publicKey, privateKey, name, signAlgo);
	        } catch (OperatorCreationException e) {
	            LOG.error("Fehler beim Signieren des CSR. {}", e.getMessage());
	        }
	        return csr;
	    }

	    /**
	     * Speichert die Schlüssel ab.
	     *
	     * @param aliases Aliase, unter denen die Schlüssel gespeichert werden sollen.
	     */
	    private void addKeysToStore(String[] aliases){
	        // The order is fixed: public key at index 0, private key at index 1, as handed to
	        // addKeys together with aliases.
	        Key[] keys = new Key[2];
	        keys[0] = this.publicKey;
	        keys[1] = this.privateKey;

	        this.kvKeystore.addKeys(aliases, keys);
	    }
	    
	    /**
	     * Getter für publicKey
	     */
	    public PublicKey getPublicKey() {
			return publicKey;
		}

	    /**
	     * Getter für privateKey
	     */
		public PrivateKey getPrivateKey() {
			return privateKey;
		}

		/**
		 * Getter für kvKeystore
		 *
		 * @return der verwendete KeyStore
		 */
		public KVKeystore getKvKeystore() {
			return kvKeystore;
		}

}
