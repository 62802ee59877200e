package com.dalmeto.kvc;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Klasse, die die Bestätigungsmail generiert.
 */
public class MDN {

	/**
	 * Logger.
	 **/
	protected static final Logger LOG = LoggerFactory.getLogger(MDN.class);

	/**
	 * Konstante, um den Inhalt des Headers zu erstellen.
	 */
	private static final String MDN_CONTENT_TYPE = "message/disposition-notification";

	/**
	 * Konstante, um den Inhalt des Headers zu erstellen.
	 */
	private static final String MDN_CONTENT_DISPOSITION = "inline";

	/**
	 * Konstante, um den Inhalt des Headers zu erstellen.
	 */
	private static final String MDN_DISPOSITION = "automatic-action/MDN-sent-automatically;displayed";

	/**
	 * Benutzername.
	 **/
	private String userName;

	/**
	 * Konstruktor, der den Nutzernamen setzt.
	 * @param userName aktueller Nutzer.
	 */
	public MDN(String userName) {
		this.userName = userName;
	}

	/**
	 * Methode, die die Body-Parts bauen lässt und diese in einer Mime-Multipart hinzufügt.
	 *
	 * @param origMsgId Nachrichten-ID.
	 * @param dienstkennung Dienstkennung.
	 * @return MimeMultipart.
	 */
	public MimeMultipart createMDN(String origMsgId, String dienstkennung) {

		MimeBodyPart infoPart = makeInfoPart(dienstkennung);
		MimeBodyPart messagePart = makeMsgMdn(origMsgId);

		MimeMultipart multipart = new MimeMultipart("report");
		try {
			multipart.addBodyPart(infoPart);
			multipart.addBodyPart(messagePart);
		} catch (MessagingException e) {
			LOG.error("Hinzufügen eines BodyParts ist fehlgeschlagen. {}",
					e.getMessage());
		}

		return multipart;
	}

	/**
	 * Methode , die den Bodytext für die Bestätigungsmail erstellt.
	 * Enthält Dienstkennung und Empfänger.
	 * @param dienstkennung Dienstkennung.
	 * @return MimeBodyPart Text der Bestätigungsmail.
	 */
	private MimeBodyPart makeInfoPart(String dienstkennung) {
		MimeBodyPart body = new MimeBodyPart();
		String infoText = makeInfoText(dienstkennung);

		try {
			body.setText(infoText);
		} catch (MessagingException e) {
			LOG.error(
					"Konnte den Informationstext nicht zum Bodypart hinzufügen. {}",
					e.getMessage());
		}
		return body;
	}

	/**
	 * Methode, die den Infotext zusammenstellt.
	 * @param dienstkennung Dienstkennung.
	 * @return String, des erstellten Infotextes.
	 */
	private String makeInfoText(String dienstkennung) {

		String empfaenger = userName + "@" + "kv-safenet.de";

		String info = "Dies ist eine Eingangsbestaetigung fuer eine "
				+ dienstkennung + ", die Sie an folgenden Empfaenger gesendet "
				+ "haben: " + empfaenger + "\n";

		String warn = "Beachten Sie: Diese Meldung sagt nur aus, dass "
				+ "die "
				+ dienstkennung
				+ " vom System des Empfaengers abgeholt wurde. Es gibt keine Garantie, dass der "
				+ "Empfaenger den Inhalt der Nachricht gelesen hat.";

		return info + warn;
	}

	/**
	 * Methode , die den Header der Bestaetigungsmail setzt.
	 * Enthält MdnContentType, mdnContentDisposition, originalMsgId, mdnDisposition
	 * @param origMsgId Nachrichten-ID.
	 * @return MimeBodyPart Eigentlicher Header.
	 */
	private MimeBodyPart makeMsgMdn(String origMsgId) {
		MimeBodyPart body = new MimeBodyPart();

		try {
			body.setContent("", MDN_CONTENT_TYPE);
			body.setHeader("Content-Type", MDN_CONTENT_TYPE);
			body.setHeader("Content-Disposition", MDN_CONTENT_DISPOSITION);
			body.setHeader("Original-Message-ID", origMsgId);
			body.setHeader("Disposition", MDN_DISPOSITION);
		} catch (MessagingException e) {
			LOG.error("Neuer Header konnte nicht gesetzt werden. {}",
					e.getMessage());
		}

		return body;
	}
}
