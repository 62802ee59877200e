package com.dalmeto.kvc;

import com.dalmeto.kvc.certificate.KVCertificate;
import com.dalmeto.kvc.message.KVMIME;
import com.dalmeto.kvc.message.MakeMimeMultipart;
import com.dalmeto.kvc.message.SMIME;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.Crypto;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.mail.internet.MimeMultipart;
import javax.ws.rs.core.Response;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

public class ImpfpassFactory
{
	private RESTClient rest;
	private Crypto crypto;

	public ImpfpassFactory(Crypto crypto, RESTClient rest)
	{
		this.rest = rest;
		this.crypto = crypto;
	}

	/**
	 * Methode, die den String-Impfpass zu einer MimeMultipart umwandelt, diesen signiert und verschlüsselt. Danach
	 * wird die verschlüsselte Impfpass-Mail als String zurück gegeben.
	 *
	 * @param impfpass         Der Impfpass als String.
	 * @param secToken         Das Sicherheitstoken für die Anfragen an den Server.
	 * @param charset          Der Zeichensatz der Nachricht.
	 * @return Impfpass als String.
	 */
	public String prepareSend(final String impfpass, final String secToken, final String charset) {
		MimeMultipart multipart = makeBody(impfpass, charset);

		// Nachricht signieren
		KVMIME kvmime = new KVMIME(multipart);
		PrivateKey privKey = crypto.getPrivateKey();
		X509Certificate signingCert = crypto.getKvKeystore().getPersonalCert();
		X509Certificate[] signingCerts = new X509Certificate[1];
		signingCerts[0] = signingCert;

		// Zertifikat vom Server holen und Nachricht damit verschlüsseln
		X509Certificate serverCert = loadServerCert(secToken);
		List<X509Certificate> serverCerts = new ArrayList<>();
		serverCerts.add(serverCert);

        kvmime.sign(signingCert, privKey, signingCerts);
        kvmime.encrypt(signingCert, privKey, serverCerts);

        return kvmime.writeToString("encrypt", charset);
    }
    
	
    /**
     * Methode, die eine MimeMultipart erstellt und zu dieser die zu verschlüsselnde Nachricht als String hinzufügt.
     *
     * @param message Die zu verschlüsselnde Nachricht als String.
     * @param charset Der Zeichensatz der Nachricht.
     * @return MimeMultipart.
     */
	private MimeMultipart makeBody(String message, String charset)
	{
		// Multipart basteln
		MakeMimeMultipart mmp = new MakeMimeMultipart();

		if (charset.equals("ISO-8859-1"))
		{
			mmp.addMessageXml(message, charset);
		}
		else
		{
			mmp.addMessage(message);
		}

		return mmp.getMulti();
	}

	/**
	 * Methode, die das Zertifikat vom Server holt.
	 *
	 * @param securityToken Das Sicherheitstoken für die Anfragen an den Server.
	 * @return X509Certificate das Zertifikat vom Server.
	 */
	private X509Certificate loadServerCert(String securityToken) {

		// Server Zertifikat laden
		Response certResponse = rest.getImpfServerCert(securityToken);
		String certData = certResponse.readEntity(String.class);

		// Zertifikat extrahieren
		KVCertificate kvCert = new KVCertificate(certData);
		return kvCert.getSingleCertificate();
	}

	/**
	 * Methode, die den Empfänger findet.
	 *
	 * @param parser CMSEnvelopedDataParser der verschlüsselten Nachricht.
	 * @return Empfänger.
	 */
	private RecipientInformation getRecipientInfo(CMSEnvelopedDataParser parser) {
		Collection<RecipientInformation> recInfos = parser.getRecipientInfos().getRecipients();
		Iterator<RecipientInformation> recIterator = recInfos.iterator();
		if (!recIterator.hasNext())
			throw new RuntimeException("Konnte Empfänger nicht finden.");
		return recIterator.next();
	}

	/**
	 * Methode, die den InputStream zuerst entschlüsselt und dann überprüft. Danach wird die entschlüsselte
	 * Nachricht als String zurückgegeben oder eine Warnmeldung, wenn die Nachricht nicht verifiziert werden
	 * konnte.
	 *
	 * @param encrypted Der zu entschlüsselnde InputStream.
	 * @return Entschlüsselte Nachricht als String.
	 * @throws CMSException Fehlermeldung.
	 * @throws IOException Fehlermeldung.
	 * @throws OperatorCreationException Fehlermeldung.
	 * @throws CertificateException Fehlermeldung.
	 *
	 */
	public String decryptAndVerify(InputStream encrypted) throws CMSException, IOException, OperatorCreationException, CertificateException {

		String output;

		InputStream messageStream = decryptAndVerifyStream(encrypted);
        if (messageStream == null)
            output = "Nachricht konnte nicht verifiziert werden.";
		else
		{
            output = getStringFromInputStream(messageStream);
        }
		
		return output;
	}

	public InputStream decryptAndVerifyStream(InputStream encrypted) throws CMSException, IOException, OperatorCreationException, CertificateException
	{
		Security.addProvider(new BouncyCastleProvider());

		PrivateKey privKey = crypto.getPrivateKey();

		InputStream is = decrypt(encrypted, privKey);

		// Copy the inputstream before verifying
		ByteArrayOutputStream baos = copyStream(is);

		InputStream verifyStream = new ByteArrayInputStream(baos.toByteArray());
		boolean verified = verify(verifyStream);

		InputStream messageStream = new ByteArrayInputStream(baos.toByteArray());
		CMSSignedDataParser sdp  = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(), messageStream);

		InputStream drainedMessageStream = sdp.getSignedContent().getContentStream();

		System.out.println("Verified the signature: " + verified);
		if(!verified)
			return null;

		return drainedMessageStream;
	}

	private InputStream decrypt(InputStream encrypted,PrivateKey privKey) throws CMSException,
		IOException {

		// Entschluesseln
		CMSEnvelopedDataParser parser = new CMSEnvelopedDataParser(encrypted);
		RecipientInformation recInfo = getRecipientInfo(parser);

		// Dateneingang im Ausgang
		Recipient recipient = new JceKeyTransEnvelopedRecipient(privKey);
		return recInfo.getContentStream(recipient).getContentStream();
	}

	private boolean verify(InputStream stream) throws OperatorCreationException, IOException, CertificateException {
		try {
			CMSSignedDataParser sdp  = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().setProvider("BC").build(), stream);

			sdp.getSignedContent().drain();

			Store<X509CertificateHolder> certStore = sdp.getCertificates();
			SignerInformationStore signers = sdp.getSignerInfos();

			Collection<SignerInformation> col = signers.getSigners();
			Iterator<SignerInformation> its = col.iterator();

			if(!its.hasNext())
				return false;

			SignerInformation signer = its.next();
			Collection<X509CertificateHolder> collection = certStore.getMatches(signer.getSID());
			Iterator<X509CertificateHolder> certIt = collection.iterator();
			X509CertificateHolder cert = certIt.next();

			// Signatur und Zertifikatskette (gegen die kv-connect-Zertifikate im Keystore) prüfen
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(cert))
					&& SMIME.isTrusted(new JcaX509CertificateConverter().getCertificate(cert), signer, crypto.getKvKeystore().getKeyStore());
		}
		catch(Error|CMSException e) {
			e.printStackTrace();
			return false;
		}
	}

	private ByteArrayOutputStream copyStream(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;

		while ((len = is.read(buffer)) > -1 ) {
			baos.write(buffer, 0, len);
		}

		baos.flush();
		is.close();

		return baos;
	}

	/**
	 * Methode, die einen InputStream-Parameter zu einem String umwandelt.
	 *
	 * @param is Der umzuwandelnde InputStream.
	 * @return InputStream als String.
	 */
	private String getStringFromInputStream(InputStream is) {
		StringBuilder result = new StringBuilder();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
			String line;
			// Zeilenumbrüche zwischen den Zeilen erhalten
			String separator = "";
			while ((line = br.readLine()) != null) {
				result.append(separator).append(line);
				separator = "\n";
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();
	}
}
