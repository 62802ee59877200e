/*
 * Walks a caller through first use of the library against the first reference server. setUp gives
 * each login a keystore under target/beispiel and a personal certificate, then reopens that
 * keystore as a TrustedConnection. praxis-a then signs and encrypts a message with text and an
 * attachment for praxis-b through SMIMESender. praxis-b lists, reads, saves and deletes it through
 * a RESTMail box. The id that send returns is what links sending to reading and deleting. Both
 * setUp calls must finish first, because sending needs the recipient's certificate: the tests show
 * that sending to an account without one throws.
 */
import com.dalmeto.kvc.TrustedConnection;
import com.dalmeto.kvc.UserData;
import com.dalmeto.kvc.certificate.MakePersonalCertificate;
import com.dalmeto.kvc.constants.Consts;
import com.dalmeto.kvc.constants.ConstsDienst;
import com.dalmeto.kvc.message.KVMIME;
import com.dalmeto.kvc.message.KVMIMEContent;
import com.dalmeto.kvc.message.MIMEAttachment;
import com.dalmeto.kvc.message.MIMEKVHeader;
import com.dalmeto.kvc.message.MIMEStandardHeader;
import com.dalmeto.kvc.message.MakeMimeMultipart;
import com.dalmeto.kvc.message.MsgHeader;
import com.dalmeto.kvc.message.RESTMail;
import com.dalmeto.kvc.message.SMIMESender;
import com.dalmeto.kvc.security.PrepareConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.mail.internet.InternetAddress;

/**
 * Beispiel: was eine Praxissoftware zuerst tut. Zwei Konten des Stand-ins erhalten Keystore und
 * persönliches Zertifikat, praxis-a schickt praxis-b eine signierte und verschlüsselte Nachricht mit
 * Text und Anhang, praxis-b listet sein Postfach, liest die Nachricht und löscht sie.
 */
public class KVConnectExample {

    static TrustedConnection setUp(Path dir, String login, String password) throws Exception {
        // The keystore path has no extension. It and the password ks- plus login are given again
        // to TrustedConnection below, so both calls must agree on them.
        String keystore = dir.resolve(login).toString();
        PrepareConnection prepared = new PrepareConnection(Consts.REFERENCE_SERVER_1,
                new UserData(login, password, keystore, "ks-" + login), Consts.RSA_KEY_LENGTH);
        // The certificate must be issued before the keystore is reopened. The tests show that the
        // keystore's keys cannot be opened without a personal certificate, which raises
        // KVKeystoreException.
        new MakePersonalCertificate(prepared.getCrypto(), prepared.getRest())
                .sendCSR(login, prepared.getUser().getUid(), 5, 500);
        System.out.println("Zertifikat für " + login + " ausgestellt, Keystore " + keystore + ".p12");
        // Keystore neu öffnen: er enthält jetzt das persönliche Zertifikat und seinen Schlüssel
        return new TrustedConnection(keystore, "ks-" + login, Consts.REFERENCE_SERVER_1.getServerUrl(), login, password);
    }

    public static void main(String[] args) throws Exception {
        Path dir = Files.createDirectories(Paths.get("target", "beispiel"));
        TrustedConnection a = setUp(dir, "praxis-a", "PraxisA-Pass1");
        // praxis-b needs its own certificate before anything is sent to it, since the message is
        // encrypted for that certificate.
        TrustedConnection b = setUp(dir, "praxis-b", "PraxisB-Pass1");

        // Nachricht mit Text und Datei-Anhang
        Path befund = dir.resolve("befund.txt");
        // writeString overwrites an existing file, so reruns reuse the same path.
        Files.writeString(befund, "Befund: ohne Auffaelligkeiten", StandardCharsets.UTF_8);
        MakeMimeMultipart body = new MakeMimeMultipart();
        body.addMessage("Sehr geehrte Kollegin, anbei der Befund.");
        body.addAttachment(befund.toFile());
        KVMIME kvmime = new KVMIME(new MIMEKVHeader(ConstsDienst.ARZTBRIEF_VERSAND, Consts.SENDERSYSTEM),
                new MIMEStandardHeader("Arztbrief", InternetAddress.parse("praxis-a@kv-safenet.de"),
                        InternetAddress.parse("praxis-b@kv-safenet.de")), body.getMulti());
        // The id returned here is the one praxis-b's box later passes to getMessage and
        // deleteMail.
        String id = new SMIMESender(a.getCrypto(), a.getRest()).send(kvmime);
        System.out.println("Gesendet: " + id);

        RESTMail box = new RESTMail(b.getUser(), b.getRest(), b.getCrypto());
        System.out.println("Postfach von praxis-b:");
        for (MsgHeader header : box.getAllHeaders().headers) {
            System.out.println("  " + header.msgId + " | " + header.from + " | " + header.subject);
        }

        // getMessage decrypts with praxis-b's key and checks the signature. In the tests a failed
        // check surfaces as KVConnectRestException.
        KVMIMEContent content = box.getMessage(id);
        System.out.println("Betreff: " + content.getStandardHeader().subject);
        Path inbox = Files.createDirectories(dir.resolve("eingang"));
        // makeFiles is given the directory with a trailing separator. The tests show that a name
        // such as ../x is not written outside it.
        content.makeFiles(inbox + File.separator);
        for (MIMEAttachment attachment : content.getAttachments()) {
            System.out.println("Anhang: " + attachment.filename + " (" + Files.readString(inbox.resolve(attachment.filename)) + ")");
        }
        System.out.println("Text: " + content.getMessageText());

        box.deleteMail(id);
        // The headers are fetched again after the delete, so the count no longer includes the
        // deleted message.
        System.out.println("Gelöscht: " + id + "; im Postfach: " + box.getAllHeaders().headers.size() + " Nachricht(en)");
    }
}
