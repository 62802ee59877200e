/*
 * Exercises library work that needs no server: the built-in server table and its truststores,
 * splitting a combined password, local password rules in the REST client, writing a receipt, RSA
 * and EC key generation with a signed CSR, renewed and imported keys in the keystore, and reading,
 * signing and encrypting a message built elsewhere. Tests that write keystores or files put them
 * under the JUnit temporary directory. Where a test checks what reached disk, a second KVKeystore
 * instance is opened on the same path and reads it back. The static certificate helper at the end
 * builds the self-signed certificates that several tests share.
 */
package com.dalmeto.kvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmeto.kvc.constants.Consts;
import com.dalmeto.kvc.constants.KVConnectServer;
import com.dalmeto.kvc.message.KVMIME;
import com.dalmeto.kvc.message.KVMIMEContent;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.Crypto;
import com.dalmeto.kvc.security.ECCKey;
import com.dalmeto.kvc.security.KVKeystore;
import com.dalmeto.kvc.security.RSAKey;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.SSLContext;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Abläufe ohne Server: eingebaute Server, Schlüssel und CSR, kombiniertes Passwort, lokale
 * Passwortregeln, die Eingangsbestätigung, das erneuerte Zertifikat und importierte Schlüssel im
 * Keystore, eine Nachricht von anderswo.
 */
class OfflineJobsTest {

    /**
     * JUnit injects a fresh temporary directory for each test, so keystore paths such as ks or
     * ziel never clash between tests.
     */
    @TempDir
    Path dir;

    @Test
    void builtInServersAndTheirTruststores() throws Exception {
        // The lookup must hand back the shared constant itself, so identity is checked with
        // assertSame rather than equality.
        assertSame(Consts.REFERENCE_SERVER_1, Consts.getKVConnectServer("reference1"));
        KVConnectServer production = Consts.getKVConnectServer("production");
        assertEquals("https://kvlink1.kv-safenet.de:8443/kvcserver/rest/", production.getServerUrl());

        // Store type and password come from the server entry, so these loading steps work
        // unchanged for any built-in server.
        KeyStore trust = KeyStore.getInstance(production.getTrustStoreType());
        try (InputStream in = production.getTrustStore().openStream()) {
            trust.load(in, production.getTrustStorePassword().toCharArray());
        }
        // isCertificateEntry is false both for a key entry and for a missing alias, so this fails
        // if any of the three certificates is absent.
        for (String alias : new String[] {Consts.KV_ROOT_CERT, Consts.KV_USER_CERT, Consts.KV_SERVER_CERT}) {
            assertTrue(trust.isCertificateEntry(alias), alias);
        }
        // Names are matched case-sensitively: a capitalised name fails with
        // IllegalArgumentException, and so does null.
        assertThrows(IllegalArgumentException.class, () -> Consts.getKVConnectServer("Reference1"));
        assertThrows(IllegalArgumentException.class, () -> Consts.getKVConnectServer(null));
    }

    @Test
    void combinedPasswordIsSplitByItsLengthPrefix() {
        // The first two characters are a decimal length: 05 takes the next five characters, abcde,
        // as keystore password, and the remainder, xyz, is the user password.
        UserData data = new UserData("praxis", "ks", "05abcdexyz");
        assertEquals("abcde", data.keyStorePassword);
        assertEquals("xyz", data.userPassword);
        // A non-digit in the prefix is not skipped; number parsing fails.
        assertThrows(NumberFormatException.class, () -> new UserData("praxis", "ks", "x5abcdexyz"));
        // A prefix of 9 with only 3 characters left is not clamped; the substring call throws.
        assertThrows(StringIndexOutOfBoundsException.class, () -> new UserData("praxis", "ks", "09abc"));
    }

    @Test
    void changePasswordChecksItsRulesWithoutARequest() throws Exception {
        // Der Port 1 ist nicht erreichbar: jede Anfrage würde scheitern
        RESTClient rest = new RESTClient("https://127.0.0.1:1/", SSLContext.getDefault(), "praxis", "alt");
        // Port 1 is unreachable, so any returned text proves the rules were checked locally;
        // several broken rules come back together in one string.
        String errors = rest.changePassword("1", "abc");
        assertTrue(errors.contains("zu kurz") && errors.contains("grosse Buchstaben") && errors.contains("Ziffer"), errors);
        // abc holds three lowercase letters, meeting the rule of at least two, so that message
        // must be missing.
        assertTrue(!errors.contains("kleine Buchstaben"), errors);
        // ABCDEFGH1a is long enough and has uppercase letters and a digit but only one lowercase
        // letter, so the lowercase message is the whole result.
        assertEquals("Es müssen wenigstens 2 kleine Buchstaben (a-z) enthalten sein.", rest.changePassword("1", "ABCDEFGH1a"));
        // A rejected change leaves the stored password as it was.
        assertEquals("alt", rest.getPassword());
    }

    @Test
    void receiptCanBeWrittenOut() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The receipt for a message id and document type is written as MIME text. Only substrings
        // are checked because the rest of the written form is not fixed here.
        new MDN("praxis-b").createMDN("<4711@kv-safenet.de>", "Arztbrief").writeTo(out);
        String written = out.toString(StandardCharsets.UTF_8);
        assertTrue(written.contains("Content-Type: message/disposition-notification"), written);
        assertTrue(written.contains("Original-Message-ID: <4711@kv-safenet.de>"), written);
        assertTrue(written.contains("Eingangsbestaetigung fuer eine Arztbrief"), written);
        // The address checked here is built from the login given to the MDN constructor.
        assertTrue(written.contains("praxis-b@kv-safenet.de"), written);
    }

    @Test
    void rsaAndEccKeysAndCsr() throws Exception {
        RSAKey rsa = new RSAKey(1024);
        // The modulus bit length confirms the requested 1024-bit key size.
        assertEquals(1024, ((RSAPublicKey) rsa.getKeys().getPublic()).getModulus().bitLength());

        ECCKey ecc = new ECCKey();
        // Without an argument the key uses a curve with a 384-bit field. A named curve sets its
        // own size, and an unknown name yields null rather than an exception.
        assertEquals(384, ((ECPublicKey) ecc.createKeys().getPublic()).getParams().getCurve().getField().getFieldSize());
        assertEquals(256, ((ECPublicKey) ecc.createKeys("prime256v1").getPublic()).getParams().getCurve().getField().getFieldSize());
        assertNull(ecc.createKeys("keine-kurve"));

        KeyPair keys = rsa.getKeys();
        // The CSR comes back as PEM text, so it is parsed with PEMParser to inspect subject and
        // signature.
        String pem = new Crypto(dir.resolve("ks").toString(), "geheim", true)
                .createCSR("praxis-a", Consts.SIGNING_ALGORITHM, keys.getPublic(), keys.getPrivate());
        PKCS10CertificationRequest csr;
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            csr = (PKCS10CertificationRequest) parser.readObject();
        }
        // The login ends up in the subject's x500UniqueIdentifier attribute, not in CN.
        assertEquals("praxis-a", IETFUtils.valueToString(csr.getSubject().getRDNs(RFC4519Style.x500UniqueIdentifier)[0].getFirst().getValue()));
        // The request must verify with the public key it carries, so it was signed with the
        // matching private key.
        assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(keys.getPublic())));
    }

    @Test
    void renewedPersonalCertificateIsTheCurrentOne() throws Exception {
        KeyPair keys = new RSAKey(1024).getKeys();
        KVKeystore keystore = new KVKeystore(dir.resolve("erneuert").toString(), "geheim", true);
        // Both certificates are for the same key pair. The renewed one starts later and is added
        // last, and must then be the current personal certificate.
        keystore.addPersonalCertificate(certificate(keys, "2026-05-10"));
        X509Certificate renewed = certificate(keys, "2027-01-05");
        keystore.addPersonalCertificate(renewed);
        // A fresh instance reads the store from disk, so this checks what was persisted, not
        // in-memory state.
        assertEquals(renewed, new KVKeystore(dir.resolve("erneuert").toString(), "geheim", false).loadCurrentPersonalCertificate());
    }

    @Test
    void importedKeyIsReadWithTheStorePassword() throws Exception {
        KeyPair keys = new RSAKey(1024).getKeys();
        KeyStore source = KeyStore.getInstance("PKCS12");
        // load(null, null) sets up an empty PKCS12 store; entries cannot be set before that call.
        source.load(null, null);
        // The entry is protected with the same password as the file, so one password is enough for
        // the import.
        source.setKeyEntry("alt", keys.getPrivate(), "quelle".toCharArray(), new Certificate[] {certificate(keys, "2026-05-10")});
        Path file = dir.resolve("quelle.p12");
        try (OutputStream out = Files.newOutputStream(file)) {
            source.store(out, "quelle".toCharArray());
        }
        // The source is reached by URL together with its type and password; the key should keep
        // its alias alt in the target.
        new KVKeystore(dir.resolve("ziel").toString(), "geheim", true).importFromOtherKeyStore(file.toUri().toURL(), "PKCS12", "quelle");
        // Reading back through a new instance with the target's password shows the imported key is
        // now protected by that password.
        assertEquals(keys.getPrivate(), new KVKeystore(dir.resolve("ziel").toString(), "geheim", false).getPrivateKey("alt"));
    }

    /** Eine Nachricht von anderswo: ohne X-KVC-Kopfzeilen, mit zwei Binärteilen ohne Namen. */
    @Test
    void foreignMessageIsReadAndPassedOnWithItsHeaders() throws Exception {
        // Each part is raw bytes with no file name, as a client outside this library might send.
        MimeMultipart parts = new MimeMultipart();
        for (String data : new String[] {"erster Teil", "zweiter Teil"}) {
            MimeBodyPart part = new MimeBodyPart();
            part.setDataHandler(new DataHandler(new ByteArrayDataSource(data.getBytes(StandardCharsets.UTF_8), "application/octet-stream")));
            parts.addBodyPart(part);
        }
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
        msg.setSubject("Befund");
        msg.setFrom(new InternetAddress("praxis-a@kv-safenet.de"));
        msg.setContent(parts);
        // saveChanges fills in headers such as Content-Type before the message is written.
        msg.saveChanges();
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        msg.writeTo(written);

        // Reparsing from bytes without a session reads the message the way it would arrive.
        KVMIMEContent content = new KVMIMEContent(new MimeMessage(null, new ByteArrayInputStream(written.toByteArray())));
        assertEquals("Befund", content.getStandardHeader().subject);
        // A message with no X-KVC header lines gives a null KV header instead of an error.
        assertNull(content.getKvHeader());
        // Files are written under the directory prefix even though the parts have no names; the
        // list follows part order.
        List<File> files = content.makeFiles(dir + File.separator);
        assertEquals("erster Teil", Files.readString(files.get(0).toPath()));
        assertEquals("zweiter Teil", Files.readString(files.get(1).toPath()));

        KeyPair keys = new RSAKey(1024).getKeys();
        X509Certificate cert = certificate(keys, "2026-05-10");
        KVMIME kvmime = new KVMIME(msg);
        // One self-signed certificate serves as signer, chain and recipient, so the same private
        // key fits both steps; the Subject header must carry over to the encrypted part.
        kvmime.sign(cert, keys.getPrivate(), new X509Certificate[] {cert});
        kvmime.encrypt(cert, keys.getPrivate(), List.of(cert));
        assertEquals("Befund", kvmime.getEncryptedMimePart().getHeader("Subject", null));
    }

    static X509Certificate certificate(KeyPair keys, String notBefore) throws Exception {
        // The start is local midnight of the given day; the end adds 730 × 86,400,000 ms, that is
        // 730 days.
        Date from = Date.from(LocalDate.parse(notBefore).atStartOfDay(ZoneId.systemDefault()).toInstant());
        // Issuer and subject share one name and serial 1, so the certificate is self-signed.
        X500Name name = new X500Name("CN=praxis-a");
        return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                from, new Date(from.getTime() + 730L * 86400000), name, keys.getPublic())
                .build(new JcaContentSignerBuilder(Consts.SIGNING_ALGORITHM).build(keys.getPrivate())));
    }
}
