/*
 * Tests the security token and eImpfpass calls against the server started by StandInSetup. One
 * account, praxis-f, gets a personal certificate once in setUp. Each test then calls freshRest,
 * which reopens that keystore as a new connection, so no token cached on one RESTClient carries
 * over to another test. token fetches a token through a given client, and later calls pass it
 * along with the account name. The tests cover token caching and faults, sending and loading an
 * encrypted document, consent status, the service certificates and refused requests.
 */
package com.dalmeto.kvc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmeto.kvc.certificate.KVCertificate;
import com.dalmeto.kvc.constants.Consts;
import com.dalmeto.kvc.gevko.GevkoError;
import com.dalmeto.kvc.message.SMIME;
import com.dalmeto.kvc.rest.RESTClient;
import com.dalmeto.kvc.security.RSAKey;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.ws.rs.core.Response;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.util.encoders.Base64;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * STS-Token und eImpfpass gegen den Stand-in.
 */
class ImpfpassJobsTest {

    /**
     * Used by the send and load test. The consent test uses another number, so its status starts
     * without consent.
     */
    static final String KVNR = "A123456789";
    static final String LANR = "149611705";

    /**
     * Static so setUp can write praxis-f's keystore here once and every test can reopen it.
     */
    @TempDir
    static Path dir;

    static TrustedConnection f;

    @BeforeAll
    static void setUp() throws Exception {
        StandInSetup.start();
        f = StandInSetup.withCertificate(dir, "praxis-f", "PraxisF-Pass1");
    }

    /**
     * The password ks-praxis-f must be the one praxis-f's keystore was written with.
     */
    static RESTClient freshRest() {
        return new TrustedConnection(dir.resolve("praxis-f").toString(), "ks-praxis-f",
                Consts.REFERENCE_SERVER_1.getServerUrl(), "praxis-f", "PraxisF-Pass1").getRest();
    }

    static String token(RESTClient rest) {
        return new TokenBuilder("sts-praxis-f", "StsF-Pass1", true).buildSecureToken(rest);
    }

    @Test
    void tokenIsIssuedAndReusedWhileValid() {
        RESTClient rest = freshRest();
        String token = token(rest);
        assertTrue(new String(Base64.decode(token), StandardCharsets.UTF_8).contains("<saml2:Assertion"));
        // The token response is kept on the client that fetched it, which the next assertion
        // relies on.
        assertTrue(rest.getTokenResponse().getTokenValidity().isValid());
        // Falsche Zugangsdaten stören nicht: das zwischengespeicherte Token wird ohne Anfrage geliefert
        assertEquals(token, new TokenBuilder("sts-praxis-f", "falsch", false).buildSecureToken(rest));
    }

    @Test
    void wrongStsCredentialsGiveTheFaultsReason() {
        // A fresh client has no cached token, so the wrong password reaches the server. The
        // exception's message is the Fault's reason, and the Fault itself is kept.
        TokenException e = assertThrows(TokenException.class,
                () -> new TokenBuilder("sts-praxis-f", "falsch", false).buildSecureToken(freshRest()));
        assertEquals("Benutzername oder Passwort ungültig", e.getMessage());
        assertTrue(e.getFault().isPresent());
    }

    @Test
    void impfpassSentIsLoadedBackAsXmlAndPdf() throws Exception {
        RESTClient rest = freshRest();
        String token = token(rest);
        ImpfpassFactory factory = new ImpfpassFactory(f.getCrypto(), rest);
        String xml = "<ImpfDokument><Patient>Erika Muster</Patient><Impfung>Masern</Impfung></ImpfDokument>";

        // The XML is plain ASCII, so sending it as ISO-8859-1 and loading it back yields the
        // identical string.
        Response sent = rest.sendImpfpass(factory.prepareSend(xml, token, "ISO-8859-1"), KVNR, LANR, token, "praxis-f");
        assertEquals(200, sent.getStatus());

        Response loaded = rest.loadImpfpass(KVNR, LANR, token, "praxis-f");
        // decryptAndVerify returns the document text on success. On a bad signature it returns an
        // error text instead of throwing, as checked further down.
        assertEquals(xml, factory.decryptAndVerify(loaded.readEntity(InputStream.class)));

        // Der Dienst entschlüsselt (Schlüssel des Stand-ins): der Impfpass steht genau einmal darin
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        X509Certificate service = (X509Certificate) keys.getCertificate("eimpfpass");
        PrivateKey serviceKey = (PrivateKey) keys.getKey("eimpfpass", "standin".toCharArray());
        MimeMessage prepared = new MimeMessage(Session.getInstance(System.getProperties()),
                new ByteArrayInputStream(factory.prepareSend(xml, token, "UTF-8").getBytes(StandardCharsets.UTF_8)));
        // Decrypting yields the signed multipart. Its first part is a multipart that must hold
        // exactly one part, so the document is not included twice.
        MimeMultipart signed = (MimeMultipart) new SMIME(service, serviceKey).decrypt(prepared, service, serviceKey).getContent();
        assertEquals(1, ((MimeMultipart) signed.getBodyPart(0).getContent()).getCount());

        // Mit einem nicht von KV-Connect ausgestellten Zertifikat signiert: nicht verifiziert
        KeyPair selfMadeKeys = new RSAKey(2048).getKeys();
        // This certificate was not issued by KV-Connect. The message is still encrypted for
        // praxis-f, so decryption succeeds and only verification fails.
        X509Certificate selfMade = OfflineJobsTest.certificate(selfMadeKeys, "2026-01-01");
        CMSSignedDataGenerator signer = new CMSSignedDataGenerator();
        signer.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", selfMadeKeys.getPrivate(), selfMade));
        signer.addCertificates(new JcaCertStore(List.of(selfMade)));
        // Passing true encapsulates the XML inside the signed data, so the signature carries the
        // content itself.
        byte[] signedXml = signer.generate(new CMSProcessableByteArray(xml.getBytes(StandardCharsets.UTF_8)), true).getEncoded();
        CMSEnvelopedDataGenerator envelope = new CMSEnvelopedDataGenerator();
        envelope.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(f.getCrypto().getKvKeystore().getPersonalCert()));
        byte[] encrypted = envelope.generate(new CMSProcessableByteArray(signedXml),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).getEncoded();
        assertEquals("Nachricht konnte nicht verifiziert werden.", factory.decryptAndVerify(new ByteArrayInputStream(encrypted)));

        // ISO-8859-1 maps each byte to exactly one character, so the binary PDF can be searched
        // for its %PDF- start and the patient name.
        String pdf = new String(rest.loadImpfpassPdf(KVNR, LANR, token, "praxis-f").readEntity(byte[].class),
                StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("Erika Muster"), pdf);
    }

    @Test
    void consentChangesItsStatus() {
        RESTClient rest = freshRest();
        String token = token(rest);
        // Read before and after sending consent for the same number, so the changed text shows the
        // send took effect.
        String before = rest.getEinwilligungStatus("B987654321", LANR, token, "praxis-f").readEntity(String.class);
        String consent = new ImpfpassFactory(f.getCrypto(), rest).prepareSend("<Einwilligung>ja</Einwilligung>", token, "UTF-8");
        assertEquals(200, rest.sendEinwilligung(consent, "B987654321", LANR, token, "praxis-f").getStatus());
        String after = rest.getEinwilligungStatus("B987654321", LANR, token, "praxis-f").readEntity(String.class);
        assertEquals("Keine Einwilligung vorhanden", before);
        assertEquals("Einwilligung liegt vor", after);
    }

    @Test
    void serviceCertificateAndChain() {
        RESTClient rest = freshRest();
        String token = token(rest);
        String server = rest.getImpfServerCert(token).readEntity(String.class);
        assertTrue(new KVCertificate(server).getSingleCertificate().getSubjectX500Principal().getName().contains("CN=eimpfpass"));
        String chain = rest.getImpfCertChain(token).readEntity(String.class);
        // Splitting on the BEGIN marker turns two certificates into three pieces: the text before
        // the first marker and one piece per certificate. Subtracting one counts the certificates.
        assertEquals(2, chain.split("-----BEGIN CERTIFICATE-----").length - 1);
    }

    @Test
    void unknownTokenAndUnreadableBodyAreRefused() {
        RESTClient rest = freshRest();
        // Base64 of an assertion the server never issued. The server must refuse it with status
        // 401 and an error body whose code is also 401.
        String forged = new String(Base64.encode("<saml2:Assertion ID=\"_erfunden\"/>".getBytes(StandardCharsets.UTF_8)),
                StandardCharsets.US_ASCII);
        Response refused = rest.getImpfServerCert(forged);
        assertEquals(401, refused.getStatus());
        assertEquals("401", refused.readEntity(GevkoError.class).getErrorCode());

        // A valid token but a body that is not S/MIME gives 400, with a message about failed
        // decryption.
        Response unreadable = rest.sendImpfpass("kein S/MIME", KVNR, LANR, token(rest), "praxis-f");
        assertEquals(400, unreadable.getStatus());
        assertTrue(unreadable.readEntity(GevkoError.class).getErrmsg().contains("entschlüsselt"));
    }
}
