package com.dalmeto.kvc.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Klasse zur Verarbeitung einer MIME Nachricht mit
 * verschlüsseltem und signiertem Inhalt.
 */
public class KVMIME {
    protected static final Logger LOG = LoggerFactory.getLogger(KVMIME.class);

    private MimeMessage mimeSignedMsg, originalMsg;
    private MIMEStandardHeader standardHeader;
    private MIMEKVHeader kvHeader;
    private MimeMultipart msgMultipart;
    private MimeBodyPart encryptedMimePart;
    /**
     * The enumeration can be walked only once. encrypt therefore takes the signed message's
     * current header lines afresh on every call, once lines have been captured here.
     */
    private Enumeration<String> msgHeaders;

    // Konstruktor zur Erstellung einer MIME Nachricht mit KV-Header
    public KVMIME(MIMEKVHeader kvHeader, MIMEStandardHeader standardHeader, MimeMultipart multipart) {
        this.standardHeader = standardHeader;
        this.kvHeader = kvHeader;
        this.msgMultipart = multipart;

        // The message must exist before headers are set, and headers must be set before
        // saveChanges so the captured lines include them.
        initSignedMessage();
        addRegularHeaders();
        try {
            mimeSignedMsg.saveChanges();
            msgHeaders = mimeSignedMsg.getAllHeaderLines(); // setzen, da danach z.B. Content-Type etc. hinzugefügt werden
        } catch (MessagingException e) {
            // On failure msgHeaders stays null, so encrypt then copies no header lines.
            LOG.error("Speichern der MIME Nachricht Änderungen fehlgeschlagen. {}", e.getMessage());
        }
    }

    public KVMIME(MIMEKVHeader kvHeader, MIMEStandardHeader standardHeader, MimeMultipart multipart, Map<String, String> additionalHeaders) throws MessagingException {
        this(kvHeader, standardHeader, multipart);
        // addHeader appends, so a name that is already set gets a second line instead of being
        // replaced. A null map throws NullPointerException.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            mimeSignedMsg.addHeader(header.getKey(), header.getValue());
        }
        // Saves and captures again so the added headers also reach the encrypted part.
        mimeSignedMsg.saveChanges();
        msgHeaders = mimeSignedMsg.getAllHeaderLines();
    }

    // Konstruktor nur mit Multipart Body, ohne Header
    public KVMIME(MimeMultipart multipart) {
        // No headers are set or captured, so encrypt copies none and the header getters return
        // null.
        this.msgMultipart = multipart;
        initSignedMessage();
    }

    public KVMIME(MimeMessage msg) {
        this.originalMsg = msg;

        // Must run before addHeaders, which reads the lines captured here. Content that is not
        // multipart throws ClassCastException, which escapes the catch.
        extractMimeData();
        initSignedMessage();
        // Copies the original's non-content headers, which a later encrypt passes on to the
        // encrypted part.
        addHeaders(mimeSignedMsg);
        try {
            mimeSignedMsg.saveChanges();
        } catch (MessagingException e) {
            LOG.error("Speichern der MIME Nachricht Änderungen fehlgeschlagen. {}", e.getMessage());
        }
    }


    /**
     * Initialisierung der signierten Nachricht.
     */
    private void initSignedMessage() {
        // getDefaultInstance returns one process-wide session; only the properties of the first
        // call take effect.
        Properties properties = System.getProperties();
        Session session = setSessionHost(properties);
        this.mimeSignedMsg = new MimeMessage(session);
    }

    /**
     *  Setzen des wichtigsten Attributes - Multipart Body.
     */
    private void extractMimeData(){
        try {
            msgMultipart = (MimeMultipart) originalMsg.getContent();
            msgHeaders = originalMsg.getAllHeaderLines();
        } catch (IOException | MessagingException e) {
            LOG.error("Konnte den Inhalt der Nachricht nicht laden. {}", e.getMessage());
        }
    }


    /**
     * Setzt den Mail-Host der Session.
     *
     * @param props von MimeMessage genutzte Properties
     * @return default session mit gesetzten properties
     */
    private Session setSessionHost(Properties props){
        Session session = Session.getDefaultInstance(props);
        String host = "kv-safenet.de";
        // JavaMail uses mail.host as the local host name, for example in the Message-ID that
        // saveChanges generates.
        session.getProperties().setProperty("mail.host", host);
        return session;
    }


    /**
     * Setzt benötigte Header Inhalte des MIME Objektes.
     *
     */
    private void addRegularHeaders(){
        try {
            // setHeader replaces earlier values. A null kvHeader or standardHeader throws
            // NullPointerException, which escapes the catch.
            mimeSignedMsg.setHeader("X-KVC-Sendersystem", this.kvHeader.sendersystem);
            mimeSignedMsg.setHeader("X-KVC-Dienstkennung", this.kvHeader.dienstkennung);
            if (kvHeader.returnPath != null) {
                mimeSignedMsg.setHeader("Return-Path", this.kvHeader.returnPath);
                // The return path also becomes the address for disposition notifications.
                mimeSignedMsg.setHeader("Disposition-Notification-To", this.kvHeader.returnPath);
            }
            mimeSignedMsg.setSubject(this.standardHeader.subject);
            // Only the first sender is used; an empty array throws ArrayIndexOutOfBoundsException.
            mimeSignedMsg.setFrom(this.standardHeader.from[0]);
            // This is the construction time, not the sending time.
            mimeSignedMsg.setSentDate(new Date());
            mimeSignedMsg.setRecipients(Message.RecipientType.TO, this.standardHeader.to);
            // CC and BCC are optional; null skips them.
            if (this.standardHeader.cc != null) {
                mimeSignedMsg.setRecipients(Message.RecipientType.CC, this.standardHeader.cc);
            }
            if (this.standardHeader.bcc != null) {
                mimeSignedMsg.setRecipients(Message.RecipientType.BCC, this.standardHeader.bcc);
            }
        } catch (MessagingException e) {
            LOG.error("Fehler beim update der MIME Header. {}", e.getMessage());
        }
    }


    /**
     * Signiert die MIME Nachricht mit einem zum Absender passenden Zertifikats
     *
     * @param certificate X509 Zertifikat des Absenders der Nachricht
     * @param privateKey Privater Schlüssel des Absenders
     * @param signCerts zu speichernde Zertifikaten
     */
    public void sign(X509Certificate certificate, PrivateKey privateKey, X509Certificate[] signCerts){
        SMIME smime = new SMIME(certificate, privateKey);
        // Signs the stored multipart body rather than mimeSignedMsg's current content, so repeated
        // calls start from the same body.
        MimeMultipart multipart = smime.signMail(this.msgMultipart, signCerts);
        try {
            // The multipart's own content type carries its boundary, so the header matches the
            // body.
            this.mimeSignedMsg.setContent(multipart, multipart.getContentType());
            this.mimeSignedMsg.saveChanges();
        } catch (MessagingException e) {
            LOG.error("Fehler beim Hinzufügen der signierten Nachricht. {}", e.getMessage());
        }
    }


    /**
     * Verschlüsselt Nachricht.
     *
     * @param personalCert eigenes Zertifikat für Add-Recipient
     * @param privateKey eigener privater Schlüssel
     * @param recCerts Zertifikate der Nachrichtenempfänger
     */
    public void encrypt(X509Certificate personalCert, PrivateKey privateKey, List<X509Certificate> recCerts){
        SMIME smime = new SMIME(personalCert, privateKey);
        // Encrypts mimeSignedMsg as it stands, so sign must run first for the signed body to be
        // included.
        encryptedMimePart = smime.encrypt(mimeSignedMsg, recCerts);
        if (msgHeaders != null){
            try {
                msgHeaders = mimeSignedMsg.getAllHeaderLines();
            } catch (MessagingException e) {
                LOG.error("Header der signierten Nachricht konnten nicht gelesen werden. {}", e.getMessage());
            }
            while(msgHeaders.hasMoreElements()){ // fügt alle nicht content Header der signierten nachricht ein
                String headline = msgHeaders.nextElement(); // nächtes Element
                // Lower-casing makes the check case-insensitive. Content-* lines are skipped
                // because they described the unencrypted body.
                if (!Strings.toLowerCase(headline).startsWith("content-")){
                    try {
                        // A failing line is logged and skipped; the remaining lines are still
                        // copied.
                        encryptedMimePart.addHeaderLine(headline);
                    } catch (MessagingException e){
                        LOG.error("Neue header Zeile konnte nicht hinzugefügt werden. Header: {} {}", headline, e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * Fuegt Headers von alter zu neuer MIME Nachricht mit entsprechendem Typen hinzu.
     * @param msg neue MIME Nachricht
     */
    private void addHeaders(MimeMessage msg){
        try {
            if (msgHeaders != null){
                while(msgHeaders.hasMoreElements()){ // fügt alle nicht content Header der signierten nachricht ein
                    String headLine = msgHeaders.nextElement(); // nächtes Element
                    if (!Strings.toLowerCase(headLine).startsWith("content-")){ // alle headerzeilen hinzufügen die nicht content-type, etc. sind
                        // An exception here ends the loop and drops the remaining lines, unlike in
                        // encrypt.
                        msg.addHeaderLine(headLine);
                    }
                }
            } else {
                // Reached when content extraction failed before msgHeaders was set.
                LOG.error("Es wurden keine Header hinzugefügt.");
            }
        } catch (MessagingException e) {
            LOG.error("Header konnten der verschlüsselten Nachricht nicht hinzugefügt werden. {}", e.getMessage());
        }
    }


    /**
     * Schreibt die signierte ("sign") oder verschlüsselte Nachricht in einen String.
     */
    public String writeToString(String msg, String charset){
        String mimeString = "";
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Only the exact, case-sensitive "sign" selects the signed message. Any other value
            // writes the encrypted part, which is null until encrypt has run. A null msg throws
            // NullPointerException.
            if (msg.equals("sign")){
                mimeSignedMsg.writeTo(baos);
            } else { // verschlüsselt
                encryptedMimePart.writeTo(baos);
            }
            baos.close();
            // An unknown charset raises UnsupportedEncodingException, an IOException. After any
            // caught failure the method returns the empty string.
            mimeString = baos.toString(charset);
        } catch (MessagingException | IOException e) {
            LOG.error("Fehler beim Schreiben des Nachrichteninhalts. {}", e.getMessage());
        }
        return mimeString;
    }


    /* ================================================================================================================
     * Getter Methoden
     * ================================================================================================================ */
    public MimeMessage getSignedMimeMsg() {
        return mimeSignedMsg;
    }

    public MimeBodyPart getEncryptedMimePart() {
        // Null until encrypt has been called.
        return encryptedMimePart;
    }

    public MIMEStandardHeader getStandardHeader() {
        return standardHeader;
    }

    public MIMEKVHeader getKvHeader() {
        return kvHeader;
    }
}
