/*
 * Wraps a PKCS12 KeyStore that lives in the file name + ".p12", and rewrites the whole file after
 * every change. The constructor either creates an empty store and writes it at once, or loads the
 * existing file with the given password. Adders call setKeyEntry or setCertificateEntry and then
 * persistKeystore. One "personal" certificate is cached: its alias is a timestamp taken from its
 * notBefore date, and it is found either as the largest all-digit alias or by regex and latest
 * start date. Its validity status is stored by checkCertValidity, and addPrivateKey relies on that
 * state to name key entries and build their chains.
 */
package com.dalmeto.kvc.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keystore für die KV Connect Schlüssel und Zertifikate
 */

@SuppressWarnings({"unused", "WeakerAccess"})
public class KVKeystore {

	protected static final Logger LOG = LoggerFactory.getLogger(KVKeystore.class);

    // The keystore which manages cryptography
    private KeyStore keystore;
    // Path of the keystore file without the .p12 suffix; every load and write appends the suffix.
    private String   name;
    // Used both as the file password and as the protection password of every key entry, so getKey
    // and setKeyEntry calls depend on it.
    private String   password;
    // Set by addPersonalCertificate, loadCurrentPersonalCertificate or loadPersonalCertByName,
    // always together with personalCertName, the alias under which makeKvCertificateChain looks
    // the certificate up again.
    private X509Certificate personalCert = null;
    private String personalCertName = null;
    // Null until addPersonalCertificate or a personal validity check has run; addPrivateKey stores
    // only when this is VALID, so EXPIRES_SOON blocks storing as well.
    private CertificateValidity personalCertStatus;
    // Days until the personal certificate's notAfter as computed by dayDifference; stays 0 until a
    // personal validity check runs.
    private int certTimeRemaining;

    // Result of checkCertValidity; EXPIRES_SOON means 150 or fewer days remain while the end date
    // is still after today's date.
    public enum CertificateValidity {
        EXPIRED,
        VALID,
        EXPIRES_SOON
    }

    // Checks only that the file name + ".p12" exists, not whether the password opens it.
    public static boolean keystoreFileExists(String name) {
    	return new File(name+".p12").exists();
    }

    /**
     * Create/load a new keystore (stored in a file)
     * @param name (filename of the keystore with full path, without the .p12 extension)
     * @param password password for the keystore file
     * @throws KVKeystoreException
     */
    public KVKeystore(String name, String password, boolean makeNew) {
        this.name = name;
        this.password = password;
        // With makeNew true, any existing file at this path is overwritten by an empty store.
        initStore(name, makeNew);
    }

    private void initStore(String name, boolean makeNew) {
        if (makeNew) {
            createKeyStore(name);
        } else {
            loadKeyStore(name);
        }
    }

    private void createKeyStore(String name) {
        try {
            // load(null, null) initialises an empty in-memory store, which store() needs; writing
            // it right away means the file exists for later loads.
            this.keystore = KeyStore.getInstance("PKCS12");
            this.keystore.load(null, null);
            persistKeystore();
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            throw new KVKeystoreException(String.format("Keystore konnte nicht erstellt werden: %s", e.toString()));
        }
    }

    private void loadKeyStore(String name) {
        // The stream is opened before the KeyStore is created, so a missing file surfaces as an
        // IOException wrapped in KVKeystoreException.
        try (FileInputStream in = new FileInputStream(name+".p12")) {
            this.keystore = KeyStore.getInstance("PKCS12");
            this.keystore.load(in, password.toCharArray());
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new KVKeystoreException(String.format("Keystore konnte nicht geladen werden: %s", e.toString()));
        }

    }




    /**
     * Privaten Schlüssel mit dem Alias und dem Namen des persönlichen Zertifikats versehen
     * Prüft, ob das Zertifikat im Store noch gültig ist, ansonsten wird es versucht nachzuladen
     */
    public void addPrivateKey(String keyAlias, PrivateKey privKey) {
        // With a cached VALID personal cert the key is stored directly; otherwise the newest
        // numeric-alias certificate is reloaded and rechecked, and if it is still not VALID
        // nothing is stored and no error is raised.
        if (personalCert != null && personalCertStatus == CertificateValidity.VALID) {
            // The entry name is keyAlias, an underscore, then the personal certificate's timestamp
            // alias.
            String entryName = keyAlias+"_"+personalCertName;
            storeKey(entryName, privKey);
        } else {
            loadCurrentPersonalCertificate();
            if (personalCert != null && personalCertStatus == CertificateValidity.VALID) {
                String entryName = keyAlias+"_"+personalCertName;
                storeKey(entryName, privKey);
            }
        }
    }

    /**
     * Temporären privaten Schlüssel mit dem kv-connect-user Zertifikat speichern
     * @param privateKey
     */
    public void addPrivateKeyTemp(PrivateKey privateKey) {
        // Fixed alias, so each call replaces the previous temporary key; its one-element chain
        // holds the "kv-connect-user" certificate.
        String alias = "tmp_private";
        Certificate[] certChain = new Certificate[1];
        try {
            certChain[0] = keystore.getCertificate("kv-connect-user");
            keystore.setKeyEntry(alias, privateKey, password.toCharArray(), certChain);
            persistKeystore();
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new KVKeystoreException(String.format("Temporärer PrivateKey konnte dem Keystore nicht hinzugefügt werden: %s", e.toString()));
        }
    }


    private void storeKey(String entryName, PrivateKey privKey) {
        try {
            // Checked exceptions here are only logged, so addPrivateKey returns normally even when
            // the key was not stored.
            Certificate[] certChain = makeKvCertificateChain();
            keystore.setKeyEntry(entryName, privKey, password.toCharArray(), certChain);
            persistKeystore();
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            LOG.error("Schlüssel konnte dem Keystore nicht hinzugefügt werden. {}", e.getMessage());
        }
    }

    /**
     * Keys in den Keystore packen
     * @param aliases
     * @param keys
     * @throws KVKeystoreException
     */
    public void addKeys(String[] aliases, Key[] keys) {
        // aliases[i] is paired with keys[i] by index and every entry gets a null chain; entries
        // are set in memory first and the file is written once after the loop, so a failing entry
        // aborts before anything is persisted.
        for (int i = 0;i < keys.length;i++) {
            try {
                this.keystore.setKeyEntry(aliases[i], keys[i], password.toCharArray(), null);
            } catch (KeyStoreException e) {
                throw new KVKeystoreException(String.format("Fehler beim Erstellen des Keystore Eintrags: %s", e.toString()));
            }
        }
        try {
            persistKeystore();
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            throw new KVKeystoreException(String.format("Neuer Keystore Eintrag konnte nicht gespeichert werden: %s", e.toString()));
        }
    }

    /**
     * Keystore Datei aktualisieren
     * @throws KeyStoreException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    protected void persistKeystore() throws KeyStoreException, IOException, NoSuchAlgorithmException, CertificateException {
        // Creates any missing parent directories before writing; the whole store replaces the
        // previous file content.
        new File(name).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(name+".p12")) {
            this.keystore.store(out, password.toCharArray());
        }
    }


    /**
     * Einen einzelnen neuen Zertifikateintrag erstellen
     * @param cert
     * @param alias
     */
    public boolean addCertificate(X509Certificate cert, String alias) {
        // Returns false and logs instead of throwing when the entry can't be set or written; an
        // existing entry under the same alias is replaced.
        boolean added = false;
        try {
            this.keystore.setCertificateEntry(alias, cert);
            persistKeystore();
            added = true;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            LOG.error("Fehler beim Hinzufügen eines neuen Zertifikats. {}", e.getMessage());
        }
        return added;
    }

    /**
     * X509 Zertifikate hinzufügen
     * @param certs
     * @param aliases
     * @throws KVKeystoreException
     */
    public void addCertificates(X509Certificate[] certs, String[] aliases) {
        // Pairs certs[i] with aliases[i] by index and writes the file once after the loop; the
        // first failing entry throws before anything is persisted.
        for (int i=0;i < certs.length;i++) {
            try {
                this.keystore.setCertificateEntry(aliases[i], certs[i]);
            } catch (KeyStoreException e) {
                throw new KVKeystoreException(String.format("Fehler bei der Erstellung eines neuen Zertifikat Eintrags: %s", e.toString()));
            }
        }
        try {
            persistKeystore();
        } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException e) {
            throw new KVKeystoreException(String.format("Neues Zertifikat konnte nicht gespeichert werden: %s", e.toString()));
        }
    }

    public void addPersonalCertificate(X509Certificate cert) {
        try {
            // The alias is notBefore formatted as 14 digits from year down to seconds in the
            // default time zone; loadCurrentPersonalCertificate recognises it by its [0-9]+ match
            // and ranks it numerically, so a later start time gives a larger value.
            String alias = new SimpleDateFormat("yyyyMMddHHmmss").format(cert.getNotBefore());
            this.personalCert = cert;
            this.personalCertName = alias;
            keystore.setCertificateEntry(alias, cert);
            persistKeystore();
            // The status is set to VALID here without a date check through checkCertValidity.
            this.personalCertStatus = CertificateValidity.VALID;
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            throw new KVKeystoreException(String.format("Speichern eines neuen Zertifkats ist fehlgeschlagen: %s", e.toString()));
        }
    }



    /**
     * Private Key mit eindeutigem Namen (ID) laden
     * @param privAlias
     * @return
     */
    public PrivateKey getPrivateKey(String privAlias) {
        PrivateKey privKey = null;
        try {
            // KeyStore.getKey returns null when the alias does not exist, so this method can
            // return null.
            privKey = (PrivateKey) this.keystore.getKey(privAlias, password.toCharArray());
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
            throw new KVKeystoreException(String.format("PrivateKey konnte nicht geladen werden: %s", e.toString()));
        }
        return privKey;
    }

    /**
     * Lade den privaten Schlüssel mit Hilfe des Certificates ( public key modulus + exponent)
     * @param
     * @return
     */
    public PrivateKey loadPrivateKeyByName(String privateRegEx, PublicKey publicKey) {
        // Skips the three kv-connect aliases, keeps aliases that fully match privateRegEx, and
        // returns the first RSA key whose modulus and public exponent equal those of publicKey; it
        // throws a KVKeystoreException rather than returning null when nothing matches.
        PrivateKey privateKey = null;
        RSAPublicKey rsaPublicKey = (RSAPublicKey) publicKey;

        List<String> aliases = extractStoreAliases();
        for (int i = 0;i < aliases.size();i++) {
            String alias = aliases.get(i);
            if (!alias.equals("kv-connect-user")
                && !alias.equals("kv-connect-root")
                && !alias.equals("kv-connect-server")
                && alias.matches(privateRegEx)) {
                try {
                    privateKey = (PrivateKey) this.keystore.getKey(alias, password.toCharArray());
                    // getKey returns null for certificate-only entries, so those are passed over.
                    if (privateKey == null) continue;

                    RSAPrivateCrtKey rsaPrivateKey = (RSAPrivateCrtKey) privateKey;
                    // Equal modulus and public exponent identify the private half of the given
                    // public key, whatever the alias is.
                    if (rsaPublicKey.getModulus().equals(rsaPrivateKey.getModulus())
                            && rsaPublicKey.getPublicExponent().equals(rsaPrivateKey.getPublicExponent())) {
                        return privateKey;
                    }

                }catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException e) {
                    e.printStackTrace();
                    throw new KVKeystoreException(String.format("PrivateKey konnte nicht geladen werden: %s", e.toString()));
                }
            }
        }
        throw new KVKeystoreException(String.format("Es konnte kein passender private key gefunden werden"));
    }

    /**
     * Zertifikat mit Name (ID) holen
     * @param certAlias
     * @return
     */
    public X509Certificate getCertificate(String certAlias) {
        X509Certificate cert = null;
        try {
            // Null when the alias is absent.
            cert = (X509Certificate) this.keystore.getCertificate(certAlias);
        } catch (KeyStoreException e) {
            throw new KVKeystoreException(String.format("Zertifikat konnte nicht geladen werden: %s", e.toString()));
        }
        return cert;
    }

    /**
     * laden des kv zertifikats mit nachschaue ob ein neueres internes zertifikat vorhanden ist
     */
    public X509Certificate loadCurrentPersonalCertificate() {
        // Picks the all-digit alias with the largest numeric value, which is the newest timestamp
        // alias; it is parsed as a double because 14 digits exceed the int range. Example: for
        // aliases "100", "99" and "kv-connect-user", "100" is chosen. With no such alias it
        // returns null and leaves the cached fields unchanged.
        X509Certificate cert = null;
        List<String> aliases = extractStoreAliases();
        String certAlias = null;
        double value = 0.0;
        for ( int i =0;i < aliases.size();i++) {
            if (aliases.get(i).matches("[0-9]+")) {
                double aliasVal = Double.parseDouble(aliases.get(i));
                if (aliasVal > value) {
                    value = aliasVal;
                    certAlias = aliases.get(i);
                }
            }
        }
        if ( certAlias != null) {
            try {
                cert = (X509Certificate) this.keystore.getCertificate(certAlias);
            } catch (KeyStoreException e) {
                throw new KVKeystoreException(String.format("Zertifikat konnte nicht geladen werden: %s", e.toString()));
            }
            this.personalCert = cert;
            this.personalCertName = certAlias;
            // Updates personalCertStatus and certTimeRemaining, which addPrivateKey reads right
            // after this call.
            checkCertValidity(cert, true);
        }
        return cert;
    }

    /**
     * Lade das neueste Zertifikat mit passendem Namen
     * @return
     */
    public X509Certificate loadPersonalCertByName(String certRegEx) {
        // Among the non-kv-connect aliases that fully match certRegEx, keeps the certificate with
        // the latest notBefore, makes it the personal cert and updates its status; throws if no
        // alias matches.
        X509Certificate cert = null;
        String certName = "";
        X509Certificate aliasCert = null;
        //Iteriere über die Zertifikate mit passendem Alias
        List<String> aliases = extractStoreAliases();

        for (int i =0;i < aliases.size();i++) {
            String alias = aliases.get(i);
            if (!alias.equals("kv-connect-user")
                    && !alias.equals("kv-connect-root")
                    && !alias.equals("kv-connect-server")
                    && alias.matches(certRegEx)) {

                try {
                    aliasCert = (X509Certificate) this.keystore.getCertificate(alias);
                    Date aliasStartDate = aliasCert.getNotBefore();
                    if (cert == null) {
                        cert = aliasCert;
                        certName = alias;
                    } else {
                        Date certStartDate = cert.getNotBefore();
                        // Only a strictly later start replaces the current choice, so on equal
                        // dates the alias enumerated first is kept.
                        if (certStartDate.before(aliasStartDate)) {
                            cert = aliasCert;
                            certName = alias;
                        }
                    }
                } catch (KeyStoreException e) {
                    throw new KVKeystoreException(String.format("Zertifikat konnte nicht geladen werden: %s", e.toString()));
                }
            }

        }
        if (cert != null) {
            this.personalCert =  cert;
            this.personalCertName = certName;
            checkCertValidity(cert, true);
        }else {
            throw new KVKeystoreException("Unbekannter Zertifikat Alias");
        }
        return cert;
    }

    /**
     * lade alle Aliase im keystore
     */
    public List<String> extractStoreAliases() {
        // Returns a new list on each call, in the order the KeyStore enumeration yields.
        List<String> aliases = new ArrayList<>();
        Enumeration<String> enumeration = null;
        try {
            enumeration = keystore.aliases();
        } catch (KeyStoreException e) {
            throw new KVKeystoreException(String.format("Konnte die Aliases des Keystores nicht laden. %s", e.toString()));
        }
        if (enumeration != null) {

            while (enumeration.hasMoreElements()) {
                String alias = enumeration.nextElement();
                aliases.add(alias);
            }
        }
        return aliases;
    }


    /**
     * Check cert validity
     * @param cert
     * @param personal whether to store remaining days and status for the personal certificate
     * @return status (EXPIRED, VALID or EXPIRES_SOON if at most 150 days remain)
     */
    private CertificateValidity checkCertValidity(X509Certificate cert, boolean personal) {
        // Compares calendar years first. If the end year is later, the result is VALID unless 150
        // or fewer days remain. In the same year it is EXPIRED once the end day of year is today
        // or earlier, otherwise the 150-day rule applies. An earlier year gives EXPIRED. Example:
        // today is day 100 and notAfter is day 200 of the same year, which gives 100 days and
        // EXPIRES_SOON.
        Date today = new Date();
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(today);
        Date expiration = cert.getNotAfter();
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(expiration);
        int remainingTime = dayDifference(currentTime, endTime);
        CertificateValidity status;
        // Only date parts are compared, so a certificate ending later today already counts as
        // EXPIRED.
        if (endTime.get(Calendar.YEAR) > currentTime.get(Calendar.YEAR)) {
            if (remainingTime <= 150) {
                status = CertificateValidity.EXPIRES_SOON;
            } else {
                status = CertificateValidity.VALID;
            }
        } else if (endTime.get(Calendar.YEAR) == currentTime.get(Calendar.YEAR)) {
            // If dayOfYear for Validity and today is equal -> expired
            if (endTime.get(Calendar.DAY_OF_YEAR) <= currentTime.get(Calendar.DAY_OF_YEAR)) {
                status = CertificateValidity.EXPIRED;
            } else if (remainingTime <= 150) {
                status = CertificateValidity.EXPIRES_SOON;
            } else {
                status = CertificateValidity.VALID;
            }
        } else {
            status = CertificateValidity.EXPIRED;
        }
        // Only personal checks write the cached fields, so checkKvCertValidity leaves the personal
        // status untouched.
        if (personal) {
            this.certTimeRemaining = remainingTime;
            this.personalCertStatus = status;
        }
        return status;
    }

    // Walks expire back one year at a time, adding the length of each earlier year, then subtracts
    // current's day of year. Example: current is day 360 of a 365-day year and expire is day 5 of
    // the next year; one step adds 365, giving 5 + 365 − 360 = 10. When expire's year is not
    // later, the result is just the difference in day of year.
    private int dayDifference(Calendar current, Calendar expire) {
        int additionalDays = 0;
        int yearDiff = 0;
        //Vermeide Fehler, wenn sich die Zertifikate über die Jahresgrenze hinweg erstrecken
        int expireOriginalDays = expire.get(Calendar.DAY_OF_YEAR);
        while(expire.get(Calendar.YEAR) > current.get(Calendar.YEAR)) {
            expire.add(Calendar.YEAR, -1);
            additionalDays += expire.getActualMaximum(Calendar.DAY_OF_YEAR);
            yearDiff++;
        }
        int days = (expireOriginalDays + additionalDays) - current.get(Calendar.DAY_OF_YEAR);
        // Moves expire forward again by the years it was shifted back, because the caller's
        // Calendar object is modified in place.
        expire.add(Calendar.YEAR, yearDiff);
        return days;
    }


    /**
     * Check validity of certificates
     * index 0 -> User certificate
     *       1 -> Server certificate
     *       2 -> Root certificate
     * @return
     */
    public CertificateValidity[] checkKvCertValidity() {
        // Checks the three fixed kv-connect entries in the order user, server, root, with personal
        // set to false so the cached personal status is untouched.
        CertificateValidity[] validity = new CertificateValidity[3];
        try {
            X509Certificate userCert = (X509Certificate) this.keystore.getCertificate("kv-connect-user");
            X509Certificate serverCert = (X509Certificate) this.keystore.getCertificate("kv-connect-server");
            X509Certificate rootCert = (X509Certificate) this.keystore.getCertificate("kv-connect-root");
            validity[0] = checkCertValidity(userCert, false);
            validity[1] = checkCertValidity(serverCert, false);
            validity[2] = checkCertValidity(rootCert, false);

        } catch (KeyStoreException e) {
            throw new KVKeystoreException(String.format("Fehler beim Laden der Zertifikate: %s", e.toString()));
        }
        return validity;
    }


    /**
     * Certificate Chain aufstellen -> persönliches Zertifikat + kv-connect-user
     * @return
     * @throws KVKeystoreException
     */
    private Certificate[] makeKvCertificateChain() {
        // Index 0 holds the certificate stored under personalCertName and index 1 the
        // kv-connect-user certificate; this is called only after addPrivateKey has confirmed a
        // personal cert, so personalCertName is set.
        Certificate[] chain = new Certificate[2];
        try {
            Certificate userCert = this.keystore.getCertificate("kv-connect-user");
            Certificate personalCert = this.keystore.getCertificate(personalCertName);
            chain[1] = userCert;
            chain[0] = personalCert;
        } catch (KeyStoreException e) {
            throw new KVKeystoreException(String.format("Fehler beim Laden der Zertifikate: %s", e.toString()));
        }
        return chain;
    }

    // Certificate entries are copied without protection. All other entries are read from the
    // source with the source password and written here with this keystore's password. Entries
    // with the same alias are replaced.
    public void importFromOtherKeyStore(URL keystoreURL, String type, String password) {
        // All entries are copied before the file is written once, and any failure is rethrown as a
        // plain RuntimeException rather than a KVKeystoreException.
        try (InputStream in = keystoreURL.openStream()) {
            KeyStore sourceKeystore = KeyStore.getInstance(type);
            sourceKeystore.load(in, password.toCharArray());
            for (String alias : Collections.list(sourceKeystore.aliases())) {
                if (sourceKeystore.isCertificateEntry(alias)) {
                       KeyStore.Entry sourceEntry = sourceKeystore.getEntry(alias, null);
                       keystore.setEntry(alias, sourceEntry, null);
                } else {
                        KeyStore.Entry sourceEntry = sourceKeystore.getEntry(alias,
                                new KeyStore.PasswordProtection(password.toCharArray()));
                        keystore.setEntry(alias, sourceEntry,
                                new KeyStore.PasswordProtection(this.password.toCharArray()));
                    }

            }
            persistKeystore();
        } catch (KeyStoreException | CertificateException | UnrecoverableEntryException | NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        }
    }


    // Getters and Setters

    /**
     * Get the keystore (normal java keystore)
     * @return
     */
    public KeyStore getKeyStore() {
        return keystore;
    }

    /**
     * Set a keystore (normal java keystore)
     * @param keyStore
     */
    public void setKeyStore(KeyStore keyStore) {
        // Later persistKeystore calls write this store to name + ".p12" with the password given to
        // the constructor.
        this.keystore = keyStore;
    }

    /**
     * Get the personal Certificate
     * @return
     */
    public X509Certificate getPersonalCert() {
        return personalCert;
    }

    /**
     * Get the name / alias of the personal certificate in the store
     * @return
     */
    public String getPersonalCertName() {
        return personalCertName;
    }

    /**
     * get the validity status of the personal certificate
     * @return
     */
    public CertificateValidity getPersonalCertStatus() {
        return personalCertStatus;
    }

    /**
     * get the time remaining of the personal certificate
     * @return
     */
    public int getCertTimeRemaining() {
        return certTimeRemaining;
    }
}
