/*
 * Obtains a personal certificate for a user by way of a certificate signing request. A fresh key
 * pair is made, the CSR is built with Crypto and posted through RESTClient, and the request ID is
 * taken from the reply. The private key is then parked in the shared KVKeystore. The public
 * sendCSR polls the request status a limited number of times. Once the request has succeeded, it
 * fetches the certificate, checks its validity period and that it matches the parked key, and
 * stores both. addCertAndKey expects the parked key under the alias tmp_private, so it must run
 * after savePrivateKeyTemp.
 */
package com.dalmeto.kvc.certificate;

import com.dalmeto.kvc.constants.Consts;
import com.dalmeto.kvc.rest.KVConnectRestException;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.Crypto;
import com.dalmeto.kvc.security.KVKeystore;
import com.dalmeto.kvc.security.RSAKey;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Date;

import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MakePersonalCertificate
{
  protected static final Logger LOG = LoggerFactory.getLogger(MakePersonalCertificate.class);

  private Crypto crypto;

  private RESTClient rest;

  public MakePersonalCertificate(Crypto crypto, RESTClient rest)
  {
    this.crypto = crypto;
    this.rest = rest;
  }

  /**
   * Neuer Key wird erzeugt und an crypto übergeben.
   * 
   * 
   * @param kvNr
   * @param sigAlgo
   * @param keyLength
   * @throws KVConnectRestException
   */
  private String sendCSR(String kvNr, String sigAlgo, int keyLength) throws KVConnectRestException
  {
    // Each request gets its own key pair. The public key goes into the CSR, and the private key
    // signs it and is kept afterwards.
    RSAKey rsa = new RSAKey(keyLength);
    KeyPair keys = rsa.getKeys();
    return sendRestCsr(kvNr, sigAlgo, keys.getPublic(), keys.getPrivate());
  }

  private String sendRestCsr(String kvNr, String sigAlgo, PublicKey publicKey, PrivateKey privateKey)
    throws KVConnectRestException
  {
    String csr = crypto.createCSR(kvNr, sigAlgo, publicKey, privateKey);
    Response response = null;
    try {
      response = rest.sendCertificateSigningRequest(csr);
      int status = response.getStatus();
      // Only 201 Created counts as accepted. Any other code throws with the response attached.
      if (status != Status.CREATED.getStatusCode()) {
        throw new KVConnectRestException("CSR konnte nicht an den Server gesendet werden.", response);
      }
      // CSR-ID-Adresse aus der URL extrahieren
      String answer = response.readEntity(String.class);
      // Keeps the text after the last slash, so an answer ending in ".../csr/1234" yields "1234".
      // An answer with no slash gives lastIndexOf -1, so the whole text is returned.
      String csrId = answer.substring(answer.lastIndexOf("/") + 1, answer.length());

      // The key is parked only after the server has accepted the CSR. A failed send leaves the
      // keystore untouched.
      savePrivateKeyTemp(privateKey);
      return csrId;
    } finally {
      if (response != null)
        response.close();
    }
  }

  /**
   * Der Key wird für die Kommunikation mit dem KV-Server temporär im Keystore gehalten.
   * 
   * @param privateKey
   */
  private void savePrivateKeyTemp(PrivateKey privateKey)
  {
    KVKeystore keystore = crypto.getKvKeystore();
    keystore.addPrivateKeyTemp(privateKey);
  }

  /**
   * Schickt abfragen ob Zertifikat ausgestellt.
   * 
   * @throws KVConnectRestException
   * 
   * @return true, wenn das Zertifikat ausgestellt wurde
   */
  private boolean csrSucceeded(String csrId) throws KVConnectRestException
  {
    Response csrResponse = null;
    try {
      csrResponse = rest.getCSRStatus(csrId);
      int status = csrResponse.getStatus();
      // A failed status query is not fatal. It returns false, so the caller counts it as one try
      // and polls again.
      if (status != Status.OK.getStatusCode()) {
        LOG.error("CSR-Status konnte nicht abgefragt werden. Antwort-Code: {}. Antwort-Inhalt: {}", status,
          csrResponse.readEntity(String.class));
        return false;
      }
      // Gepuffert, damit die Exception bei einer Ablehnung den Inhalt erneut lesen kann.
      csrResponse.bufferEntity();
      CSRStatus csrStatus = csrResponse.readEntity(CSRStatus.class);
      // Only the first status entry is examined. An empty list throws IndexOutOfBoundsException.
      String csrCheckState = csrStatus.statusEntries.statusEntries.get(0).state;
      String csrCheckStatus = csrStatus.statusEntries.statusEntries.get(0).status;
      // "Erfolgreich" with "999" means issued. Any other status starting with 9, for example
      // "998", is a rejection. Anything else, for example "100", falls through to return false and
      // is treated as still pending.
      if (csrCheckState.equals("Erfolgreich") && csrCheckStatus.equals("999")) {
        return true;
      } else if (csrCheckStatus.startsWith("9")) {
        // "Erfolgreich" hat den Status "999", alle anderen 9er-Status gelten als Ablehnung
        throw new KVConnectRestException(String.format("CSR wurde vom Server abgelehnt: %s", csrCheckState),
          csrResponse);
      }
    } finally {
      if (csrResponse != null)
        csrResponse.close();
    }
    return false;
  }

  /**
   * 
   * @param kvNr
   * @throws KVConnectRestException
   */
  private void addCertAndKey(String kvNr) throws KVConnectRestException
  {
    KVKeystore keystore = crypto.getKvKeystore();
    // The key is read before the certificate is fetched, so it can be checked against the
    // certificate's public key.
    PrivateKey privateKey = keystore.getPrivateKey("tmp_private");

    Response response = null;
    try {
      response = rest.getCertificate(kvNr);
      int status = response.getStatus();
      if (status != Status.OK.getStatusCode()) {
        throw new KVConnectRestException("Persönliches Zertifikat konnte nicht geladen werden.", response);
      }
      CertData certData = response.readEntity(CertData.class);
      X509Certificate cert = makeCertificate(certData);

      // The checks run in order: validity period, then key match, then storage. If either check
      // fails, nothing is written to the keystore.
      boolean valid = checkCertValidity(cert);
      if (!valid) {
        throw new KVConnectRestException("Das gewünschte Zertifikat ist nicht mehr valide.");
      }
      boolean correctKey = checkKeyValidity(privateKey, cert);
      if (!correctKey) {
        throw new KVConnectRestException("Zertifikat und Private-Key passen nicht zueinander");
      }
      addToKeyStore(privateKey, cert);
    } finally {
      if (response != null)
        response.close();
    }
  }

  private void addToKeyStore(PrivateKey privateKey, X509Certificate cert)
  {
    KVKeystore keystore = crypto.getKvKeystore();
    keystore.addPersonalCertificate(cert);
    // alias - the (alias) name to create the key with
    keystore.addPrivateKey("private", privateKey);
  }

  private X509Certificate makeCertificate(CertData certData)
  {
    // If the PEM text cannot be parsed, createCertificate returns null and indexing it in the
    // KVCertificate constructor throws NullPointerException.
    KVCertificate kvCertificate = new KVCertificate(certData.certFile);
    return kvCertificate.getSingleCertificate();
  }

  private boolean checkKeyValidity(PrivateKey privateKey, X509Certificate certificate)
  {
    boolean correctKey = false;
    PublicKey certPublicKey = certificate.getPublicKey();
    // The public key is rebuilt from the private CRT key's modulus and public exponent and
    // compared with equals. If the KeyFactory fails, the result is null and the match counts as
    // false.
    PublicKey generatedPublicKey = generatePublicKey(privateKey, "RSA");
    if (generatedPublicKey != null) {
      correctKey = certPublicKey.equals(generatedPublicKey);
    }
    return correctKey;
  }

  private PublicKey generatePublicKey(PrivateKey privateKey, String keyAlgorithm)
  {
    // geliefert wird CrtKey, der public exponent ermöglicht
    RSAPrivateCrtKey privateCrtKey = (RSAPrivateCrtKey) privateKey;
    RSAPublicKeySpec publicKeySpec =
      new RSAPublicKeySpec(privateCrtKey.getModulus(), privateCrtKey.getPublicExponent());
    PublicKey publicKey = null;
    try {
      KeyFactory factory = KeyFactory.getInstance(keyAlgorithm);
      publicKey = factory.generatePublic(publicKeySpec);
    } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
      e.printStackTrace();

    }
    return publicKey;
  }

  private boolean checkCertValidity(X509Certificate certificate)
  {
    Date currentDate = new Date();
    Date certStart = certificate.getNotBefore();
    Date certEnd = certificate.getNotAfter();
    // Both comparisons are strict, so a check made exactly at notBefore or notAfter counts as
    // invalid.
    return currentDate.after(certStart) && currentDate.before(certEnd);
  }

  /**
   * Send csr.
   * 
   * @param userName the user name
   * @param kvNr the kv nr
   * @param retries the retries
   * @param pause the pause
   * @throws KVConnectRestException
   */
  public void sendCSR(String userName, String kvNr, int retries, int pause) throws KVConnectRestException
  {
    // The CSR subject is built from userName, while the issued certificate is later fetched by
    // kvNr.
    String csrId = sendCSR(userName, Consts.SIGNING_ALGORITHM, Consts.RSA_KEY_LENGTH);
    int tries = 0;
    // The status is checked at most retries times. With retries <= 0 it is never checked.
    while (tries < retries) {
      if (csrSucceeded(csrId)) {
        addCertAndKey(kvNr);
        return;
      } else {
        tries++;
        try {
          // The pause is in milliseconds, and the sleep also follows the last failed check before
          // giving up.
          Thread.sleep(pause);
        } catch (InterruptedException e) {
          throw new KVConnectRestException("Erstellung eines Zertifikats abgebrochen", e);
        }
      }
    }
    // The reported time is retries times pause in whole seconds. For example, 10 retries with 3000
    // ms give 30, while 3 retries with 500 ms give 1 because of integer division.
    throw new KVConnectRestException(String.format(
      "Erstellung eines Zertifikats wurde nicht innerhalb der konfigurierten Zeit von %d Sekunden abgeschlossen.",
      (retries * pause) / 1000));
  }

}
