/*
 * Runs the mailbox operations for one user over REST: deleting a message, fetching the header
 * listing, and loading a single message that is parsed, decrypted, signature-checked and wrapped
 * in a KVMIMEContent. Each call closes its Response in a finally block and turns any status other
 * than 200 into a KVConnectRestException. The decryption key is chosen by comparing the message's
 * sent date with the personal certificate's validity period; for a message sent before that
 * period, the code falls back to an older keystore entry.
 */
package com.dalmeto.kvc.message;

import com.dalmeto.kvc.KVUser;
import com.dalmeto.kvc.rest.KVConnectRestException;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.Crypto;
import com.dalmeto.kvc.security.KVKeystore;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

/**
 * Diese Klasse stellt alle zusammengesetzten bzw. komplexen Funktionen für
 * den eMail-Verkehr (Nachrichten-Austausch) bereit, die aus mehreren
 * REST-Aufrufen bestehen.
 */
public class RESTMail {
	protected static final Logger LOG = LoggerFactory.getLogger(RESTMail.class);
	private RESTClient rest;
	private KVUser user;
	private Crypto crypto;
	private Session session;
	private KVMIMEContent mimeContent;
	
	public RESTMail(KVUser kvUser, RESTClient restClient, Crypto crypto){
		this.rest = restClient;
		this.user = kvUser;
		this.crypto = crypto;
		initSession();
	}
	
	private void initSession(){
        Properties props = System.getProperties();
        // getDefaultInstance returns the JVM-wide default session, so the system properties take
        // effect only when that session is first created in the process.
        session = Session.getDefaultInstance(props, null);
	}
	
	public void deleteMail(String msgId) throws KVConnectRestException{
		Response response = null;
		try {
		    response = rest.deleteMail(user.getUid(), msgId);
	    	int status = response.getStatus();
	    	// Only status 200 counts as deleted; any other status, including other 2xx codes,
	    	// raises an exception that carries the response.
	    	if (status != 200) {
	    		throw new KVConnectRestException(String.format("Nachricht '%s' konnte nicht gelöscht werden.",msgId), response);
	    	}
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}
	
	public MsgHeaders getAllHeaders() throws KVConnectRestException{
		Response response = null;
		try {
		    response = rest.getAllHeaders(user.getUid());
	    	int status = response.getStatus();
	    	if (status != 200) {
	    		throw new KVConnectRestException("Nachrichten-Kopfzeilen konnte nicht abgeholt werden.", response);
	    	}
	    	// The entity is read into MsgHeaders before the finally block closes the response,
	    	// because a closed response can no longer be read.
	    	return response.readEntity(MsgHeaders.class);
	    } finally {
	    	if (response != null) {
	    		response.close();
	    	}
	    }
	}

	public KVMIMEContent getMessage(String msgid) throws KVConnectRestException{
			Response msgResponse = null;
		
			try {
				msgResponse = rest.getMailById(user.getUid(), msgid);
				int msgStatus = msgResponse.getStatus();
				if (msgStatus != 200) {
					throw new KVConnectRestException(String.format("Nachricht '%s' konnte nicht geladen werden.", msgid), msgResponse);
				}
				InputStream msgStream = msgResponse.readEntity(InputStream.class);
				// The MimeMessage constructor parses the whole stream, so the stream can be closed
				// right after without losing content.
				MimeMessage msg = new MimeMessage(session, msgStream);
				// Stream muss geschlossen werden!
				msgStream.close();
				return decryptAndVerify(msg);
			} catch (DecryptException | MessagingException | IOException e) {
				// Parse, decryption and I/O failures are all rethrown as KVConnectRestException,
				// with the message id in the text and the original error as the cause.
				throw new KVConnectRestException(MessageFormatter.format("Nachricht '{}' konnte nicht geladen werden.",msgid).getMessage(), e);
			} finally {
				if (msgResponse != null) {
					msgResponse.close();
				}
			}
	}

	/**
	 * Supplies an id for log text only; when the lookup fails it returns a fixed placeholder
	 * instead of throwing.
	 */
	private String getMessageId(MimeMessage mimeMessage) {
		try {
			return mimeMessage.getMessageID();
		} catch (MessagingException e) {
			return "(unbekannte Message-ID)";
		}
	}

	/**
	 *  Entschlüsseln und Signatur prüfen.
	 * @param encrypted
	 * @return
	 * @throws DecryptException 
	 */
	private KVMIMEContent decryptAndVerify(MimeMessage encrypted) throws DecryptException {
		X509Certificate personalCert = crypto.getKvKeystore().getPersonalCert();
		Date sendDate = null;
		String certStatus = null;
		PrivateKey privKey = null;
		
		// Anmerkung:	Sind die Daten aufgrund einer Zertifikatsänderung nicht 
		// mehr gültig, ist das Wissen über das Versandt-Datum sicher zu stellen.
		
		try {
			sendDate = encrypted.getSentDate();
			// When the sent date is missing or unreadable, the current key is assumed, so
			// certStatus is always set before the switch.
			if (sendDate != null) {
				certStatus = checkCertValidity(personalCert, sendDate);
			} else {
				certStatus = "current";
			}
		} catch (MessagingException e) {
			LOG.warn("Nachricht '{}' enthält kein Versandt-Datum. Nehme an, dass das aktuelle Zertifikat zum Entschlüsseln verwendet werden kann.", getMessageId(encrypted));
			certStatus = "current";
		}
		switch (certStatus) {
			case "current" : {
				privKey = crypto.getPrivateKey();
				break;
			}
			case "newer": {
				privKey = crypto.getPrivateKey();
				break;
			}
			// Only a message sent before the personal certificate became valid switches keys; a
			// "newer" status still uses the current private key.
			case "older": {
				// Zertifikat passend zum Versanddatum suchen
				String alias = getDateValidCert(sendDate);
				// The matching private key is stored under the certificate alias with a "private_"
				// prefix, so alias "12" pairs with "private_12".
				String privateAlias = "private_" + alias;
				personalCert = crypto.getKvKeystore().getCertificate(alias);
				privKey = crypto.getKvKeystore().getPrivateKey(privateAlias);
				break;
			}
		}
		
		try {
			SMIME smime = new SMIME(personalCert, privKey);
			// Decryption yields a body part whose content must be multipart for the cast that
			// follows.
			MimeBodyPart decryptedBody = smime.decrypt(encrypted, personalCert, privKey);
			
			// Daten aus verschlüsseltem Body extrahieren; liegen zunächst als MimeMultipart vor
			MimeMultipart decryptMulti = (MimeMultipart)decryptedBody.getContent();
			
			Enumeration<String> en = encrypted.getAllHeaderLines();
			
			MimeMessage decryptedMessage = new MimeMessage(session);
			
			// Alle Header-Daten der verschlüsselten Nachricht in decryptedMessage speichern.
			while(en.hasMoreElements()){
				// Header lines are copied verbatim, so the decrypted message keeps whatever
				// sender, recipients, subject and X-KVC headers the encrypted message carried.
				String headLine = en.nextElement();
				decryptedMessage.addHeaderLine(headLine);
			}
			
			// Message-ID ins decryptedMessage-Objekt schreiben
			decryptedMessage.setHeader("Message-ID", encrypted.getMessageID());

			// The setHeader call above replaces any copied Message-ID lines with exactly the
			// encrypted message's id; the decrypted multipart then becomes the content that
			// KVMIMEContent walks for text and attachments.
			decryptedMessage.setContent(decryptMulti);

			// Signatur überprüfen
			smime.verifySignature(decryptMulti, crypto.getKvKeystore().getKeyStore());
			
			// The signature check runs before extraction, so if that check throws, no
			// KVMIMEContent is built.
			return new KVMIMEContent(decryptedMessage);
			
		} catch (MessagingException | IOException e) {
			throw new DecryptException("Nachricht konnte nicht entschlüsselt werden.", e);
		}
	}
	
	/**
	 * Gibt den Alias des passenden Zertifikats zurueck.
	 * @param sendDate
	 * @return certAlias
	 */
	private String getDateValidCert(Date sendDate) {
		// Picks the numerically largest alias among the purely numeric aliases whose certificate
		// was valid on sendDate; the result stays empty when no alias qualifies.
		String certAlias = "";
		KVKeystore keystore = crypto.getKvKeystore();
		List<String> aliases = keystore.extractStoreAliases();
		float value = 0;
		for(String alias : aliases){
			// The regex skips the "private_" key aliases; comparing the values as numbers lets
			// "12" beat "3", which a string comparison would reverse.
			if(alias.matches("[0-9]+")){
				X509Certificate cert = keystore.getCertificate(alias);
				String status = checkCertValidity(cert, sendDate);
				if(status.equals("current")){
					float aliasVal = Float.parseFloat(alias);
					if(aliasVal > value){
						value = aliasVal;
						certAlias = alias;
					}
				}
			}
		}
		return certAlias;
	}
	
	private String checkCertValidity(X509Certificate personalCert, Date sendDate) {
		String status; 
		Date certStart = personalCert.getNotBefore();
		Date certEnd = personalCert.getNotAfter();
		// Both comparisons are strict, so a message sent exactly at a boundary instant counts as
		// current.
		boolean older = certStart.after(sendDate);
		boolean newer = certEnd.before(sendDate);
		if(older){
			// certStart liegt nach sendDate
			// Nachricht ist aelter als das Zertifikat
			status = "older"; 
		} else if(newer) {
			// sendDate liegt nach certEnd
			// Zertifikat war zum Versanddatum bereits abgelaufen
			status = "newer";
		} else {
			// sendDate liegt im Gueltigkeitszeitraum des Zertifikats
			status = "current";
		}
		return status;
	}

	/**
	 * Later REST calls use the new user's uid; the session and crypto stay unchanged.
	 */
	public void setUser(KVUser kvUser) {
		this.user = kvUser;
	}
	
	public KVUser getUser() {
		return user;
	}
	
}
