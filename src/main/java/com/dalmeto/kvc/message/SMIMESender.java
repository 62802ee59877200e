/*
 * Sends a KVMIME message over REST. It takes the signing certificates from the keystore and
 * rejects an expired personal certificate. It then fetches and date-checks a certificate for every
 * to, cc and bcc address, signs and encrypts the message with the private key, serialises it and
 * posts it. Each recipient certificate takes two REST calls, a login search followed by a
 * certificate request by account id. send stores the message and the keystore in fields that the
 * private helpers read, so those helpers depend on send having set them first, and each call to
 * send overwrites them.
 */
package com.dalmeto.kvc.message;

import com.dalmeto.kvc.Accounts;
import com.dalmeto.kvc.certificate.CertData;
import com.dalmeto.kvc.certificate.KVCertificate;
import com.dalmeto.kvc.rest.KVConnectRestException;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.Crypto;
import com.dalmeto.kvc.security.KVKeystore;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.internet.InternetAddress;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SMIMESender {

    protected static final Logger LOG = LoggerFactory.getLogger(SMIMESender.class);

    private Crypto crypto;
    private KVMIME kvmime;
    private RESTClient rest;
    private KVKeystore keystore;

    public SMIMESender(Crypto crypto, RESTClient client) {
        this.crypto = crypto;
        this.rest = client;
    }

    /**
     * The value returned is the Message-ID of the signed MIME message, not the text the server
     * sends back. When a KVConnectRestException is thrown before restSend, nothing has been
     * posted.
     */
    public String send(KVMIME kvmime) throws KVConnectRestException, MessagingException {

        this.kvmime = kvmime;
        this.keystore = this.crypto.getKvKeystore();

        // step 1: collect issuer and personal certificate for signing
        // step 2: check expiration of personal certificate
        X509Certificate[] signingCerts = this.checkServer();

        KVKeystore.CertificateValidity personalValid = keystore.getPersonalCertStatus();
        // Only the EXPIRED status stops the send, and every other validity value lets it continue.
        if (personalValid == KVKeystore.CertificateValidity.EXPIRED) {

            throw new KVConnectRestException("Persönliches Zertifikat ist abgelaufen.");
        }

        // step 3: get public user certfificates
        List<X509Certificate> recipientCerts = this.getAllCerts();

        PrivateKey privKey;
        // step 4a: acquire private key
        privKey = this.crypto.getPrivateKey();
        // step 4b: sign the KVMIME
        kvmime.sign(signingCerts[1], privKey, signingCerts);

        // step 5a: encrypt the KVMIME
        kvmime.encrypt(signingCerts[1], privKey, recipientCerts);

        // step 5b: if everything is right, write KVMIME to string...
        String smime = kvmime.writeToString("encrypt", "UTF8");

        // step 6: ... and send string to the kvcserver
        this.restSend(smime);

        return this.kvmime.getSignedMimeMsg().getMessageID();
    }

    /**
     * The layout is fixed: index 0 holds the certificate stored under the alias "kv-connect-user"
     * and index 1 the personal certificate, and send relies on that order.
     */
    private X509Certificate[] checkServer() {
        X509Certificate[] signingCerts = new X509Certificate[2];
        X509Certificate issuerCert = this.keystore.getCertificate("kv-connect-user");
        X509Certificate personalCert = this.keystore.getPersonalCert();

        signingCerts[0] = issuerCert;
        signingCerts[1] = personalCert;

        return signingCerts;
    }

    /**
     * The body is read before the status is checked. Status 422 produces a message about an
     * unknown recipient and any other non-200 status a generic one, and the finally block closes
     * the response on both the success and the error path.
     */
    private String restSend(String smime) throws KVConnectRestException {
        Response sendResponse = null;
        try {
            System.out.println(smime);
            sendResponse = rest.sendMail(smime);
            int status = sendResponse.getStatus();
            String sendStatus = sendResponse.readEntity(String.class);

            if (status != 200) {
                if (status == 422) {
                    throw new KVConnectRestException("Nachricht konnte nicht versandt werden. Empfänger unbekannt.",
                            sendResponse);
                } else {
                    throw new KVConnectRestException("Nachricht konnte nicht versandt werden.", sendResponse);
                }
            }

            return sendStatus;
        } finally {
            if (sendResponse != null) {
                sendResponse.close();
            }
        }
    }

    private List<X509Certificate> getAllCerts() throws KVConnectRestException {

        Address[] to = kvmime.getStandardHeader().to;
        Address[] cc = kvmime.getStandardHeader().cc;
        Address[] bcc = kvmime.getStandardHeader().bcc;
        Address[] addresses;

        // if we have cc/bcc addresses, we need to concatenate them all.
        // the certificate for all e-mail addresses will be added to the encrypted mail in the next step.
        if (cc != null) {

            addresses = this.concatAddrArray(to, cc);

            if (bcc != null) {
                addresses = this.concatAddrArray(addresses, bcc);
            }

        } else {
            addresses = to;

            if (bcc != null) {
                addresses = this.concatAddrArray(addresses, bcc);
            }
        }

        List<X509Certificate> certs = new ArrayList<>();
        X509Certificate cert;
        // lets see, if the user certs are valid
        Date currentDate = new Date();
        // Each address gets its own lookup, duplicates included, and the first expired certificate
        // aborts the whole send.
        for (Address address : addresses) {
            String login = this.loginName(address);

            cert = this.requestCertificate(login);

            // check expiration date
            if (currentDate.before(cert.getNotAfter())) {

                certs.add(cert);
            } else {
                throw new KVConnectRestException(String.format("Das Nutzerzertifikat von Nutzer '%s' ist abgelaufen.",
                        login));
            }
        }

        return certs;
    }

    /**
     * Array A comes first and B after it; for example, lengths 2 and 1 give a 3-element array with
     * A at indices 0–1 and B at index 2.
     */
    private Address[] concatAddrArray(Address[] addrA, Address[] addrB) {

        int la = addrA.length;
        int lb = addrB.length;

        Address[] concated = new Address[la + lb];
        System.arraycopy(addrA, 0, concated, 0, la);
        System.arraycopy(addrB, 0, concated, la, lb);

        return concated;
    }

    /**
     * The login is everything before the first "@", so "user1@host" gives "user1". An address
     * without "@" yields null, and that null is passed on to the account search unchanged.
     */
    private String loginName(Address addr) {
        String login = null;

        // Only the address itself counts, without a display name such as "Praxis B <...>".
        String email = addr instanceof InternetAddress ? ((InternetAddress) addr).getAddress() : addr.toString();
        int index = email.indexOf("@");
        if (index != -1) {
            login = email.substring(0, index);
        }

        return login;
    }

    /**
     * The lookup runs in two phases, login to account id and then account id to certificate, and
     * each phase closes its own response in a finally block, even when it throws.
     */
    private X509Certificate requestCertificate(String login) throws KVConnectRestException {

        Response accountResponse = null;

        String uid;

        try {
            // first, we search for the login name to get the useraccount id
            accountResponse = this.rest.exactSearchAccountData(login);

            int status = accountResponse.getStatus();

            if (status != 200) {
                throw new KVConnectRestException(String.format("Nutzerdaten für Nutzer '%s' konnten nicht geladen " +
                                "werden.",
                        login),
                        accountResponse);
            }

            Accounts accounts = accountResponse.readEntity(Accounts.class);
            if (accounts.accounts.isEmpty()) {
                throw new KVConnectRestException(String.format("Nutzer '%s' ist unbekannt.", login));
            }
            // get the first account
            uid = accounts.accounts.get(0).id;

        } finally {
            if (accountResponse != null) {
                accountResponse.close();
            }
        }

        Response certificateResponse = null;
        try {
            // second, we request the certificate for the account id.
            certificateResponse = this.rest.getCertificate(uid);

            int certStatus = certificateResponse.getStatus();
            if (certStatus != 200) {

                // A 404 response means the account has no user certificate, and any other non-200
                // status produces a generic load error.
                if (certStatus == 404) {
                    throw new KVConnectRestException(String.format("Der Nutzer '%s' hat kein Nutzer-Zertifikat.",
                            login), certificateResponse);
                } else {
                    throw new KVConnectRestException(String.format("Zertifikat für den Nutzer '%s' konnte " +
                                    "nicht geladen werden.",
                            login),
                            certificateResponse);
                }
            }

            CertData certDat = certificateResponse.readEntity(CertData.class);
            // The certificate file from the response is parsed, and a single certificate is taken
            // from it.
            KVCertificate kvCert = new KVCertificate(certDat.certFile);

            return kvCert.getSingleCertificate();
        } finally {
            if (certificateResponse != null) {
                certificateResponse.close();
            }
        }
    }
}
