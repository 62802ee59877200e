/*
 * Runs the KV-Connect flows a caller would use against the server started by StandInSetup. These
 * are server status, first setup and password change, login failure, personal certificates and
 * CSRs, mail handling, receipts, rejected mail, account lookups and request logging. praxis-a and
 * praxis-b get certificates once in setUp and are shared by several tests. Tests that change an
 * account's state use their own logins: praxis-c, praxis-d and praxis-e. The hard-coded uids
 * follow those logins: 1002 is praxis-b, 1003 praxis-c, 1004 praxis-d and 1005 praxis-e. Mail
 * tests send as praxis-a and read from praxis-b's box using the id that send returns.
 */
package com.dalmeto.kvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmeto.kvc.certificate.CSRStatus;
import com.dalmeto.kvc.certificate.CertData;
import com.dalmeto.kvc.certificate.KVCertificate;
import com.dalmeto.kvc.certificate.MakePersonalCertificate;
import com.dalmeto.kvc.constants.Consts;
import com.dalmeto.kvc.constants.ConstsDienst;
import com.dalmeto.kvc.message.DecryptException;
import com.dalmeto.kvc.message.KVMIME;
import com.dalmeto.kvc.message.KVMIMEContent;
import com.dalmeto.kvc.message.MIMEKVHeader;
import com.dalmeto.kvc.message.MIMEStandardHeader;
import com.dalmeto.kvc.message.MakeMimeMultipart;
import com.dalmeto.kvc.message.MsgHeader;
import com.dalmeto.kvc.message.MsgHeaders;
import com.dalmeto.kvc.message.RESTMail;
import com.dalmeto.kvc.message.SMIME;
import com.dalmeto.kvc.message.SMIMESender;
import com.dalmeto.kvc.rest.KVConnectLoginFailedException;
import com.dalmeto.kvc.rest.KVConnectRestException;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.Crypto;
import com.dalmeto.kvc.security.KVKeystore;
import com.dalmeto.kvc.security.KVKeystoreException;
import com.dalmeto.kvc.security.PrepareConnection;
import com.dalmeto.kvc.security.RSAKey;
import com.dalmeto.kvc.security.SSLContextCreation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.stream.Collectors;

import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

/**
 * Die KV-Connect-Abläufe gegen den Stand-in, so wie ein Aufrufer die Bibliothek benutzt.
 */
class KVConnectJobsTest {

    /**
     * Static and shared by all tests, so the keystores written in setUp stay available. Each login
     * gets its own file name in this directory.
     */
    @TempDir
    static Path dir;

    static TrustedConnection a;
    static TrustedConnection b;

    @BeforeAll
    static void setUp() throws Exception {
        StandInSetup.start();
        a = StandInSetup.withCertificate(dir, "praxis-a", "PraxisA-Pass1");
        b = StandInSetup.withCertificate(dir, "praxis-b", "PraxisB-Pass1");
    }

    /**
     * Addresses become login@kv-safenet.de. A null extraHeaders picks the constructor without
     * extra headers; otherwise the headers are passed on, as with In-Reply-To for a receipt.
     */
    static KVMIME mail(String from, String to, String dienst, String subject, MimeMultipart body,
            Map<String, String> extraHeaders) throws Exception {
        MIMEKVHeader kvHeader = new MIMEKVHeader(dienst, Consts.SENDERSYSTEM);
        MIMEStandardHeader header = new MIMEStandardHeader(subject, InternetAddress.parse(from + "@kv-safenet.de"),
                InternetAddress.parse(to + "@kv-safenet.de"));
        return extraHeaders == null ? new KVMIME(kvHeader, header, body) : new KVMIME(kvHeader, header, body, extraHeaders);
    }

    /**
     * A multipart with one text part and nothing else.
     */
    static MimeMultipart text(String text) {
        MakeMimeMultipart mmp = new MakeMimeMultipart();
        mmp.addMessage(text);
        return mmp.getMulti();
    }

    @Test
    void serverStatusReportsVersionOrHttpMessage() {
        ServerStatus reference = new ServerStatus(Consts.REFERENCE_SERVER_1);
        // The reference server answers, and its status message is the version text it reports.
        assertTrue(reference.isOnline());
        assertEquals("KV-Connect Stand-in 1.0", reference.getStatusMsg());

        // Der Stand-in kennt den Pfad des Produktionsservers nicht: 404
        ServerStatus production = new ServerStatus(Consts.getKVConnectServer("production"));
        // This server does not know the production path, so the status is offline. Its message is
        // then the one HttpResponse gives for 404.
        assertFalse(production.isOnline());
        assertEquals(new HttpResponse(404).getHttpMsg(), production.getStatusMsg());
    }

    /**
     * The three-argument UserData takes login, keystore path and a combined password. In
     * 06ks-c-1PraxisC-Pass1, the six characters after 06, ks-c-1, are the keystore password later
     * given to SSLContextCreation. The rest, PraxisC-Pass1, is the login password that stops
     * working after the change.
     */
    @Test
    void firstSetupThenPasswordChange() throws Exception {
        // kombiniertes Passwort: 6 Zeichen Keystore-Passwort, dann das Nutzerpasswort
        PrepareConnection c = new PrepareConnection(Consts.REFERENCE_SERVER_1,
                new UserData("praxis-c", dir.resolve("praxis-c").toString(), "06ks-c-1PraxisC-Pass1"), 2048);
        // praxis-c is a new account, so the server asks for a password change.
        assertEquals("1003", c.getUser().getUid());
        assertTrue(c.getUser().isPwChangeNeeded());
        // Preparing the connection already stores the KV root certificate, before any personal
        // certificate exists.
        assertNotNull(c.getCrypto().getKvKeystore().getCertificate(Consts.KV_ROOT_CERT));
        assertTrue(KVKeystore.keystoreFileExists(dir.resolve("praxis-c").toString()));
        // ohne persönliches Zertifikat lässt sich der Keystore nicht mit seinen Schlüsseln öffnen
        assertThrows(KVKeystoreException.class, () -> new Crypto(dir.resolve("praxis-c").toString(), "ks-c-1"));

        RESTClient rest = c.getRest();
        // changePassword answers Created, and afterwards the account data no longer flags a needed
        // change.
        assertEquals("Created", rest.changePassword("1003", "NeuesPass7Wort"));
        Account account = rest.getAccountData("1003").readEntity(Account.class);
        assertFalse(account.passwordChangeNeeded);

        // A client on the same keystore but with the old password. Logging in as KVUser with it
        // must fail.
        RESTClient old = new RESTClient(Consts.REFERENCE_SERVER_1.getServerUrl(),
                new SSLContextCreation(c.getCrypto().getKvKeystore(), "ks-c-1").createSSLContext(), "praxis-c", "PraxisC-Pass1");
        assertThrows(KVConnectLoginFailedException.class, () -> new KVUser("praxis-c", "PraxisC-Pass1", old));
    }

    @Test
    void wrongPasswordFailsLogin() {
        // The login already fails while the connection is being prepared.
        assertThrows(KVConnectLoginFailedException.class, () -> new PrepareConnection(Consts.REFERENCE_SERVER_1,
                new UserData("praxis-d", "falsch", dir.resolve("falsch").toString(), "ks-falsch"), 2048));
    }

    @Test
    void personalCertificateIsStoredAndKeystoreReopens() throws Exception {
        KVKeystore keystore = a.getCrypto().getKvKeystore();
        // The personal certificate sits under a numeric alias, and its private key under private_
        // plus that alias.
        String alias = keystore.getPersonalCertName();
        assertTrue(alias.matches("[0-9]+"));
        X509Certificate cert = keystore.getPersonalCert();
        // The personal certificate must be issued by the stored KV user certificate.
        assertEquals(keystore.getCertificate(Consts.KV_USER_CERT).getSubjectX500Principal(), cert.getIssuerX500Principal());
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) keystore.getPrivateKey("private_" + alias);
        // Equal moduli show the stored key belongs to the certificate, and Crypto must hand out
        // that same key.
        assertEquals(((RSAPublicKey) cert.getPublicKey()).getModulus(), key.getModulus());
        assertEquals(key, a.getCrypto().getPrivateKey());
        assertEquals(KVKeystore.CertificateValidity.VALID, keystore.getPersonalCertStatus());
        assertTrue(keystore.getCertTimeRemaining() > 150);

        // The regular expressions find the key and certificate aliases without knowing the number,
        // and must yield the same key as the exact lookup.
        Crypto byPattern = new Crypto(dir.resolve("praxis-a").toString(), "ks-praxis-a", Consts.REFERENCE_SERVER_1,
                "private_.*", "[0-9]+");
        assertEquals(key, byPattern.getPrivateKey());
        for (KVKeystore.CertificateValidity validity : byPattern.getKvKeystore().checkKvCertValidity()) {
            assertEquals(KVKeystore.CertificateValidity.VALID, validity);
        }
        X509Certificate root = keystore.getCertificate(Consts.KV_ROOT_CERT);
        // Rebuilds PEM text from the stored root; the MIME encoder breaks the Base64 into lines.
        // Handing back the same root must still return true.
        assertTrue(byPattern.updateKVConnectRootCert("-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder().encodeToString(root.getEncoded()) + "\n-----END CERTIFICATE-----\n"));
    }

    @Test
    void rejectedOrUnfinishedCsrThrows() throws Exception {
        // A fresh account without a certificate, so no earlier certificate changes the outcome.
        PrepareConnection d = new PrepareConnection(Consts.REFERENCE_SERVER_1,
                new UserData("praxis-d", "PraxisD-Pass1", dir.resolve("praxis-d").toString(), "ks-praxis-d"), 2048);
        MakePersonalCertificate certificate = new MakePersonalCertificate(d.getCrypto(), d.getRest());

        // The request is made for login praxis-a through praxis-d's connection, so it is rejected
        // and the message says so.
        KVConnectRestException rejected = assertThrows(KVConnectRestException.class,
                () -> certificate.sendCSR("praxis-a", "1004", 3, 10));
        assertTrue(rejected.getMessage().contains("abgelehnt"), rejected.getMessage());

        // With its own login and the arguments 1 and 10, the request does not finish in time. No
        // certificate is stored, so the lookup then gives 404.
        KVConnectRestException unfinished = assertThrows(KVConnectRestException.class,
                () -> certificate.sendCSR("praxis-d", "1004", 1, 10));
        assertTrue(unfinished.getMessage().contains("nicht innerhalb"), unfinished.getMessage());
        assertEquals(404, d.getRest().getCertificate("1004").getStatus());
    }

    @Test
    void sendListReadAndDeleteMail() throws Exception {
        MakeMimeMultipart mmp = new MakeMimeMultipart();
        mmp.addMessage("Sehr geehrte Kollegin, anbei der Befund.");
        File befund = dir.resolve("befund.txt").toFile();
        Files.writeString(befund.toPath(), "Befund: ohne Auffaelligkeiten");
        mmp.addAttachment(befund);
        // Added directly to the multipart, bypassing addAttachment, with a name that points to the
        // parent directory. makeFiles must not write it outside the inbox.
        MimeBodyPart outside = new MimeBodyPart();
        outside.setText("darf das Verzeichnis nicht verlassen");
        outside.setFileName("../ausserhalb.txt");
        mmp.getMulti().addBodyPart(outside);

        // Kopie in Cc an den Absender selbst, mit Anzeigenamen
        KVMIME kvmime = new KVMIME(new MIMEKVHeader(ConstsDienst.ARZTBRIEF_VERSAND, Consts.SENDERSYSTEM),
                new MIMEStandardHeader("Arztbrief", InternetAddress.parse("praxis-a@kv-safenet.de"),
                        InternetAddress.parse("praxis-b@kv-safenet.de"), InternetAddress.parse("Praxis A <praxis-a@kv-safenet.de>")),
                mmp.getMulti());
        String id = new SMIMESender(a.getCrypto(), a.getRest()).send(kvmime);

        RESTMail box = new RESTMail(b.getUser(), b.getRest(), b.getCrypto());
        MsgHeaders headers = box.getAllHeaders();
        // The lookups by id, subject, sender and recipient must each contain this same header.
        MsgHeader header = headers.getHeaderForId(id);
        assertEquals("Arztbrief", header.subject);
        assertEquals(ConstsDienst.ARZTBRIEF_VERSAND, header.xKvcDienstkennung);
        assertTrue(headers.getHeaderForSubject("Arztbrief").contains(header));
        assertTrue(headers.getHeaderForSender("praxis-a@kv-safenet.de").contains(header));
        assertTrue(headers.getHeaderForDestination("praxis-b@kv-safenet.de").contains(header));
        assertTrue(headers.getMessageIds().contains(id));

        // Short headers keep the subject but return an empty service id.
        MsgHeader shortHeader = b.getRest().getShortHeaders("1002").readEntity(MsgHeaders.class).getHeaderForId(id);
        assertEquals("Arztbrief", shortHeader.subject);
        assertEquals("", shortHeader.xKvcDienstkennung);
        // Asking only for Subject and From leaves msgId empty in the result.
        List<MsgHeader> specific = b.getRest().getSpecificHeaders("1002", new String[] {"Subject", "From"})
                .readEntity(MsgHeaders.class).headers;
        assertTrue(specific.stream().anyMatch(h -> h.subject.equals("Arztbrief") && h.msgId.isEmpty()));
        assertTrue(b.getRest().getMails("1002").readEntity(String.class).contains(id));

        // der entschlüsselte Inhalt erscheint nicht auf der Konsole
        PrintStream console = System.out;
        // Captures console output while decrypting. The original stream is restored in finally, so
        // a failing getMessage does not leave output redirected.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        KVMIMEContent content;
        try {
            content = box.getMessage(id);
        } finally {
            System.setOut(console);
        }
        // The decrypted text must not appear in the captured output; the output itself is the
        // failure message.
        assertFalse(printed.toString(StandardCharsets.UTF_8).contains("anbei der Befund"), printed.toString(StandardCharsets.UTF_8));
        assertEquals(ConstsDienst.ARZTBRIEF_VERSAND, content.getKvHeader().dienstkennung);
        assertEquals(Consts.SENDERSYSTEM, content.getKvHeader().sendersystem);
        assertEquals("Arztbrief", content.getStandardHeader().subject);
        // jede Adresse genau einmal
        assertEquals("[praxis-a@kv-safenet.de]", List.of(content.getStandardHeader().from).toString());
        assertEquals("[praxis-b@kv-safenet.de]", List.of(content.getStandardHeader().to).toString());
        assertEquals("[Praxis A <praxis-a@kv-safenet.de>]", List.of(content.getStandardHeader().cc).toString());
        assertEquals("Sehr geehrte Kollegin, anbei der Befund.", content.getMessageText());
        // Attachments keep the names they were sent with, including ../ausserhalb.txt.
        assertEquals(List.of("befund.txt", "../ausserhalb.txt"),
                content.getAttachments().stream().map(att -> att.filename).collect(Collectors.toList()));
        Path inbox = Files.createDirectories(dir.resolve("eingang"));
        content.makeFiles(inbox + File.separator);
        assertEquals("Befund: ohne Auffaelligkeiten", Files.readString(inbox.resolve("befund.txt")));
        // ../ausserhalb.txt would resolve to dir, the inbox's parent, and no file may appear
        // there.
        assertFalse(Files.exists(dir.resolve("ausserhalb.txt")));

        // After the delete the header is gone and reading the id throws.
        box.deleteMail(id);
        assertNull(box.getAllHeaders().getHeaderForId(id));
        assertThrows(KVConnectRestException.class, () -> box.getMessage(id));
    }

    @Test
    void receiptIsFoundByTheIdSendReturned() throws Exception {
        String id = new SMIMESender(a.getCrypto(), a.getRest())
                .send(mail("praxis-a", "praxis-b", ConstsDienst.ARZTBRIEF_VERSAND, "Befund", text("Befund anbei"), null));

        // A receipt for the first message, sent back to praxis-a with In-Reply-To set to that
        // message's id.
        MimeMultipart mdn = new MDN("praxis-b").createMDN(id, "Arztbrief");
        String receiptId = new SMIMESender(b.getCrypto(), b.getRest()).send(mail("praxis-b", "praxis-a",
                ConstsDienst.ARZTBRIEF_QUITTUNG, "Eingangsbestaetigung", mdn, Map.of("In-Reply-To", id)));

        RESTMail box = new RESTMail(a.getUser(), a.getRest(), a.getCrypto());
        MsgHeaders headers = box.getAllHeaders();
        // getMessageIdForMdn finds the header whose In-Reply-To equals the given id and returns
        // that header's own id.
        assertEquals(receiptId, headers.getMessageIdForMdn(id));
        // eine Nachricht ohne In-Reply-To davor stört die Suche nicht
        MsgHeader plain = new MsgHeader();
        // Only msgId is set and the header is placed first, so the search must pass over a header
        // whose In-Reply-To was never set.
        plain.msgId = "<ohne-antwort@kv-safenet.de>";
        headers.headers.add(0, plain);
        assertEquals(receiptId, headers.getMessageIdForMdn(id));
        assertEquals(ConstsDienst.ARZTBRIEF_QUITTUNG, box.getMessage(receiptId).getKvHeader().dienstkennung);
    }

    @Test
    void certificateCallsAndSendingToUnknownOrCertlessRecipient() throws Exception {
        // A separate account, praxis-e, so deleting its certificate affects no other test.
        TrustedConnection e = StandInSetup.withCertificate(dir, "praxis-e", "PraxisE-Pass1");
        RESTClient rest = e.getRest();

        // A separate 1024-bit key pair used only for the CSR call; the stored personal certificate
        // keeps its original key.
        KeyPair keys = new RSAKey(1024).getKeys();
        String csrUrl = rest.sendCertificateSigningRequest(
                e.getCrypto().createCSR("praxis-e", Consts.SIGNING_ALGORITHM, keys.getPublic(), keys.getPrivate()))
                .readEntity(String.class);
        // The CSR id is the last path segment of the returned URL; a URL ending in /42 gives 42.
        CSRStatus status = rest.getCSRStatus(csrUrl.substring(csrUrl.lastIndexOf('/') + 1)).readEntity(CSRStatus.class);
        assertEquals("In Bearbeitung", status.statusEntries.statusEntries.get(0).state);

        // The server's copy of certificate 1005 equals the personal certificate stored in the
        // keystore.
        CertData certData = rest.getCertificate("1005").readEntity(CertData.class);
        assertEquals(e.getCrypto().getKvKeystore().getPersonalCert(), new KVCertificate(certData.certFile).getSingleCertificate());
        // Deleting answers 204, and afterwards the certificate is no longer found.
        assertEquals(204, rest.deleteCertificate("1005").getStatus());
        assertEquals(404, rest.getCertificate("1005").getStatus());

        SMIMESender sender = new SMIMESender(a.getCrypto(), a.getRest());
        // With its certificate deleted, praxis-e cannot receive mail. An unknown login such as
        // praxis-x throws as well.
        KVConnectRestException certless = assertThrows(KVConnectRestException.class, () -> sender.send(
                mail("praxis-a", "praxis-e", ConstsDienst.ARZTBRIEF_VERSAND, "Brief", text("Text"), null)));
        assertTrue(certless.getMessage().contains("kein Nutzer-Zertifikat"), certless.getMessage());
        assertThrows(KVConnectRestException.class, () -> sender.send(
                mail("praxis-a", "praxis-x", ConstsDienst.ARZTBRIEF_VERSAND, "Brief", text("Text"), null)));
    }

    /** Signiert eine Nachricht an praxis-b, ändert den signierten Text, verschlüsselt für recipient und schickt sie ab. */
    static String sendSigned(X509Certificate cert, PrivateKey key, UnaryOperator<String> change, X509Certificate recipient)
            throws Exception {
        KVMIME kvmime = mail("praxis-a", "praxis-b", ConstsDienst.ARZTBRIEF_VERSAND, "Manipuliert", text("Originaltext"), null);
        // The chain holds the KV user certificate followed by the signer's own certificate.
        kvmime.sign(cert, key, new X509Certificate[] {a.getCrypto().getKvKeystore().getCertificate(Consts.KV_USER_CERT), cert});
        ByteArrayOutputStream signed = new ByteArrayOutputStream();
        kvmime.getSignedMimeMsg().writeTo(signed);
        // The signed message is turned into text, changed and parsed again. A changed text is
        // therefore no longer covered by the signature, while the identity change keeps the
        // signature intact.
        MimeMessage forged = new MimeMessage(Session.getInstance(System.getProperties()), new ByteArrayInputStream(
                change.apply(signed.toString(StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8)));

        // Encrypted only for recipient, so a message encrypted for the sender alone cannot be read
        // by praxis-b.
        MimeBodyPart encrypted = new SMIME(cert, key).encrypt(forged, List.of(recipient));
        // Copies every header except Content-Type and Content-Transfer-Encoding to the encrypted
        // part, which keeps its own content headers.
        Enumeration<?> lines = forged.getNonMatchingHeaderLines(new String[] {"Content-Type", "Content-Transfer-Encoding"});
        while (lines.hasMoreElements()) {
            encrypted.addHeaderLine((String) lines.nextElement());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encrypted.writeTo(out);
        // Sent as raw text through sendMail, bypassing SMIMESender. The server accepts it, so the
        // failure only shows up when the message is read.
        assertEquals(200, a.getRest().sendMail(out.toString(StandardCharsets.UTF_8)).getStatus());
        // The Message-ID of the changed message, which getMessage is later called with.
        return forged.getMessageID();
    }

    @Test
    void brokenUntrustedOrUnreadableMailIsRejected() throws Exception {
        X509Certificate own = a.getCrypto().getKvKeystore().getPersonalCert();
        PrivateKey key = a.getCrypto().getPrivateKey();
        X509Certificate forB = b.getCrypto().getKvKeystore().getPersonalCert();
        KeyPair selfMadeKeys = new RSAKey(2048).getKeys();
        X509Certificate selfMade = OfflineJobsTest.certificate(selfMadeKeys, "2026-01-01");

        RESTMail box = new RESTMail(b.getUser(), b.getRest(), b.getCrypto());
        for (String id : List.of(
                // veränderter Text
                sendSigned(own, key, text -> text.replace("Originaltext", "Faelschung"), forB),
                // Zertifikat nicht von KV-Connect ausgestellt
                sendSigned(selfMade, selfMadeKeys.getPrivate(), text -> text, forB),
                // nur für den Absender verschlüsselt
                sendSigned(own, key, text -> text, own))) {
            // Each of the three mails must fail on reading, with a DecryptException as the cause.
            KVConnectRestException e = assertThrows(KVConnectRestException.class, () -> box.getMessage(id));
            assertInstanceOf(DecryptException.class, e.getCause());
        }
    }

    @Test
    void accountCalls() {
        RESTClient rest = a.getRest();
        assertEquals("praxis-b@kv-safenet.de", rest.getAccountData("1002").readEntity(Account.class).email);
        assertEquals("1002", rest.getLoginUID("praxis-b").readEntity(String.class));
        // A weak search on praxis returns six accounts. The exact search for praxis-b returns only
        // uid 1002, and an exact search without an exact match gives 404.
        assertEquals(6, rest.weakSearchAccountData("praxis").readEntity(Accounts.class).accounts.size());
        String[] uids = rest.exactSearchAccountData("praxis-b").readEntity(Accounts.class).getUids();
        assertEquals(List.of("1002"), List.of(uids));
        assertEquals(404, rest.exactSearchAccountData("praxis").getStatus());
    }

    @Test
    void requestsAreLoggedWhenDebugIsOn() {
        // A list appender on LoggingFilter's logger collects the messages. Level and appender are
        // reset in finally so other tests log as before.
        Logger logger = (Logger) LoggerFactory.getLogger(LoggingFilter.class);
        ListAppender<ILoggingEvent> appender = new ListAppender<>();
        appender.start();
        logger.addAppender(appender);
        logger.setLevel(Level.DEBUG);
        try {
            RESTClient rest = new RESTClient(Consts.REFERENCE_SERVER_1.getServerUrl(),
                    new SSLContextCreation(a.getCrypto().getKvKeystore(), "ks-praxis-a").createSSLContext(),
                    "praxis-a", "PraxisA-Pass1");
            // The body can still be read as 1002 after being logged, because the filter puts the
            // read bytes back into the stream.
            assertEquals("1002", rest.getLoginUID("praxis-b").readEntity(String.class));
        } finally {
            logger.setLevel(null);
            logger.detachAppender(appender);
        }
        String log = appender.list.stream().map(ILoggingEvent::getFormattedMessage).collect(Collectors.joining("\n"));
        // Both the request line with method and URI and the response status and body must appear
        // in the log.
        assertTrue(log.contains("Anfrage: GET https://kvc-1.kvtg.kbv.de:8443/kvconnect/rest/login/praxis-b"), log);
        assertTrue(log.contains("Status: 200"), log);
        assertTrue(log.contains("Antwort-Inhalt: 1002"), log);
    }
}
