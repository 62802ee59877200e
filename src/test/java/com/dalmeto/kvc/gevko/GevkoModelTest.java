/*
 * Checks the security-token model and the GEVKO message builders without any server. The STS
 * request from TokenBuilder is parsed as namespace-aware XML and its addressing, security and
 * token-request elements are looked up by namespace URI, while fault envelopes are unmarshalled
 * back into TokenRequest. BasicTokenResponse, TokenValidity and ReBody get hand-written input to
 * show where token and lifetime are found and when validity fails. Upload and query messages from
 * GenMessageFactory are signed with a key from a PKCS12 file, written out and reparsed, so their
 * request part and attachments are read as a receiver would see them.
 */
package com.dalmeto.kvc.gevko;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalmeto.kvc.TokenBuilder;
import com.dalmeto.kvc.TokenException;
import com.dalmeto.kvc.constants.ConstsImpf;
import com.dalmeto.kvc.gevko.gen.GenEntry;
import com.dalmeto.kvc.gevko.gen.GenFilter;
import com.dalmeto.kvc.gevko.gen.GenFilterFactory;
import com.dalmeto.kvc.gevko.gen.GenMessageFactory;
import com.dalmeto.kvc.gevko.gen.GenPatient;
import com.dalmeto.kvc.gevko.gen.GenRequestMetaData;
import com.dalmeto.kvc.gevko.request.Config;
import com.dalmeto.kvc.gevko.request.Fault;
import com.dalmeto.kvc.gevko.request.TokenRequest;
import com.dalmeto.kvc.gevko.response.BasicTokenResponse;
import com.dalmeto.kvc.gevko.response.ReBody;
import com.dalmeto.kvc.gevko.response.TokenValidity;
import com.dalmeto.kvc.message.KVMIME;
import com.dalmeto.kvc.message.MIMEKVHeader;
import com.dalmeto.kvc.message.MIMEStandardHeader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.mail.BodyPart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.xml.bind.JAXB;
import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

/**
 * STS-Anfrage und -Antwortmodell ohne Server und die GEVKO-Nachrichten.
 */
class GevkoModelTest {

    /**
     * Namespace URIs for getElementsByTagNameNS, so elements match by namespace whatever prefix
     * the request uses.
     */
    static final String SOAP = "http://www.w3.org/2003/05/soap-envelope";
    static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    static final String WSA = "http://www.w3.org/2005/08/addressing";
    static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";

    /**
     * JUnit gives each test its own temporary directory for the upload file.
     */
    @TempDir
    Path dir;

    /**
     * Formats the current time plus the offset in UTC with milliseconds and a literal Z; a
     * negative offset gives a past time.
     */
    static String utc(long offsetMillis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() + offsetMillis));
    }

    @Test
    void mainPrintsTheEncodedTokenOfTheSample() {
        // System.out is swapped for a buffer to capture what main prints. The finally restores it
        // even if main throws, so later output is not lost.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            BasicTokenResponse.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Only the first printed line is Base64-decoded; it must hold one complete assertion
        // element.
        String token = new String(Base64.getDecoder().decode(printed.toString().split("\\R")[0]), StandardCharsets.UTF_8);
        assertTrue(token.trim().startsWith("<saml2:Assertion >") && token.trim().endsWith("</saml2:Assertion>"), token);
    }

    @Test
    void tokenResponseNeedsTokenAndLifetime() {
        // Without a RequestedSecurityToken element the constructor fails before it looks for a
        // lifetime.
        RuntimeException noToken = assertThrows(RuntimeException.class, () -> new BasicTokenResponse("<x/>"));
        assertEquals("Es wurde kein RequestedSecurityToken gefunden", noToken.getMessage());
        RuntimeException noLifetime = assertThrows(RuntimeException.class,
                () -> new BasicTokenResponse("<t:RequestedSecurityToken><a/></t:RequestedSecurityToken>"));
        assertEquals("Es wurde kein LifeTime Element gefunden", noLifetime.getMessage());

        // The prefixes are never declared and parsing still works, so the response is read as
        // text, not as namespace-aware XML. Created and Expires come back as given, so C and E are
        // returned unchanged.
        BasicTokenResponse response = new BasicTokenResponse("<t:RequestedSecurityToken><a/></t:RequestedSecurityToken>"
                + "<t:Lifetime>\n<u:Created>C</u:Created>\n<u:Expires>E</u:Expires>\n</t:Lifetime>");
        assertEquals("PGEvPg==", response.getEncodedToken());
        assertEquals("C", response.getTokenValidity().getCreated());
        assertEquals("E", response.getTokenValidity().getExpires());
    }

    @Test
    void tokenValidityNeedsMoreThanFiveSecondsLeft() {
        // Sixty seconds left is valid but three are not, because more than five seconds must
        // remain. A past window and an unparsable expiry count as invalid instead of throwing.
        assertTrue(new TokenValidity(utc(0), utc(60_000)).isValid());
        assertFalse(new TokenValidity(utc(0), utc(3_000)).isValid());
        assertFalse(new TokenValidity(utc(-120_000), utc(-60_000)).isValid());
        assertFalse(new TokenValidity(utc(0), "morgen").isValid());
        // Zeitzone mit halbstündigem Versatz: noch 20 Minuten gültig
        TimeZone zone = TimeZone.getDefault();
        // A zone with a half-hour offset checks that expiry is compared in UTC: 20 minutes left
        // must stay valid whatever the local zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertTrue(new TokenValidity(utc(0), utc(1_200_000)).isValid());
        } finally {
            // Restoring the default zone keeps the change from leaking into other tests.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    void bodyModelGivesTokenValueValidityAndAssertion() {
        String xml = "<Body><trust:RequestSecurityTokenResponseCollection xmlns:trust=\"" + WST + "\">"
                + "<trust:RequestSecurityTokenResponse><trust:RequestedSecurityToken>"
                + "<saml2:EncryptedAssertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\">"
                + "<xenc:EncryptedData xmlns:xenc=\"http://www.w3.org/2001/04/xmlenc#\"><xenc:CipherData>"
                + "<xenc:CipherValue>QUJD</xenc:CipherValue></xenc:CipherData></xenc:EncryptedData>"
                + "</saml2:EncryptedAssertion></trust:RequestedSecurityToken>"
                + "<trust:Lifetime xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">"
                + "<wsu:Created>2030-01-01T00:00:00.000Z</wsu:Created><wsu:Expires>2030-01-01T01:00:00.000Z</wsu:Expires>"
                + "</trust:Lifetime></trust:RequestSecurityTokenResponse></trust:RequestSecurityTokenResponseCollection></Body>";
        // JAXB maps the nested response collection onto ReBody; the token value is the CipherValue
        // text inside the encrypted assertion.
        ReBody body = JAXB.unmarshal(new StringReader(xml), ReBody.class);
        assertEquals("QUJD", body.getTokenValue());
        // The lifetime strings are passed through unchanged, including milliseconds and Z.
        assertEquals("2030-01-01T00:00:00.000Z", body.getTakenValidity().getCreated());
        assertEquals("2030-01-01T01:00:00.000Z", body.getTakenValidity().getExpires());
        // The same text reached through the assertion path shows both accessors read the same
        // element.
        assertEquals("QUJD", body.getEncAssertion().getEncryptedData().getTokenValue());
    }

    @Test
    void stsRequestCarriesAddressingSecurityAndTokenRequest() throws Exception {
        String request = new TokenBuilder("sts-nutzer", "geheim", true).buildRequest();
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Without namespace awareness getLocalName returns null and getElementsByTagNameNS finds
        // nothing.
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request.getBytes(StandardCharsets.UTF_8)));

        assertEquals(SOAP, doc.getDocumentElement().getNamespaceURI());
        assertEquals("Envelope", doc.getDocumentElement().getLocalName());
        // The action names the WS-Trust Issue operation.
        assertEquals(WST + "/RST/Issue", text(doc, WSA, "Action"));
        // MessageID is a new UUID URN for every request, so only its prefix is fixed.
        assertTrue(text(doc, WSA, "MessageID").startsWith("urn:uuid:"));
        // Compared with Config rather than a literal, because Config.setWsTrustEndPoint can change
        // the endpoint.
        assertEquals(Config.getWsTrustEndPoint(), text(doc, WSA, "To"));
        assertEquals("sts-nutzer", text(doc, WSSE, "Username"));
        assertEquals("geheim", text(doc, WSSE, "Password"));
        assertNotNull(doc.getElementsByTagNameNS(WSSE, "Security").item(0));
        assertEquals(ConstsImpf.KEY_TYPE, text(doc, WST, "KeyType"));
        assertEquals(ConstsImpf.REQUEST_TYPE, text(doc, WST, "RequestType"));
        // The realm is read from the second Address element in the document, hence item(1).
        assertEquals(Config.getDefaultRealmUrn(), doc.getElementsByTagNameNS(WSA, "Address").item(1).getTextContent());
    }

    /**
     * Returns the text of the first element with that namespace and local name; with no match
     * item(0) is null and the call throws NullPointerException.
     */
    static String text(Document doc, String ns, String name) {
        return doc.getElementsByTagNameNS(ns, name).item(0).getTextContent();
    }

    @Test
    void soapFaultIsReadBackIntoTokenRequest() throws Exception {
        // TokenRequest also binds the SOAP envelope, so a fault reply unmarshals into it and shows
        // up through getFault.
        JAXBContext context = JAXBContext.newInstance(TokenRequest.class);
        String fault = "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code>"
                + "<s:Reason><s:Text xml:lang=\"de\">Passwort falsch</s:Text></s:Reason></s:Fault></s:Body></s:Envelope>";
        TokenRequest read = (TokenRequest) context.createUnmarshaller().unmarshal(new StringReader(fault));
        Fault f = read.getFault().orElseThrow();
        // The code text is nested twice: Code, then Value, then its value text.
        assertEquals("s:Sender", f.code.value.value);
        // The exception takes its message from the Reason text.
        assertEquals("Passwort falsch", new TokenException(f).getMessage());

        String noReason = "<s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault/></s:Body></s:Envelope>";
        Fault empty = ((TokenRequest) context.createUnmarshaller().unmarshal(new StringReader(noReason))).getFault().orElseThrow();
        // An empty Fault still unmarshals, and the exception falls back to a fixed message.
        assertEquals("Unbekannter Fehler", new TokenException(empty).getMessage());

        String request = new TokenBuilder("sts-nutzer", "geheim", false).buildRequest();
        // An ordinary request envelope has no Fault element, so getFault is empty.
        assertTrue(((TokenRequest) context.createUnmarshaller().unmarshal(new StringReader(request))).getFault().isEmpty());
    }

    @Test
    void filterHasOneEntryPerValue() {
        // LinkedHashMap keeps insertion order, so entry positions are predictable.
        Map<String, List<String>> map = new LinkedHashMap<>();
        map.put("KVNR", List.of("A1", "A2"));
        map.put("LANR", List.of());
        // Each list value becomes its own entry and an empty list adds none: KVNR with two values
        // and LANR with none give two entries, the second being KVNR with A2.
        List<GenEntry> entries = new GenFilterFactory().filterBy(map).getEntries().getEntries();
        assertEquals(2, entries.size());
        assertEquals("KVNR", entries.get(1).getKey());
        assertEquals("A2", entries.get(1).getValue());
    }

    /** Signiert die Nachricht (Schlüssel aus dem Keystore des Stand-ins) und liest den signierten Inhalt. */
    static MimeMultipart signedContent(KVMIME kvmime) throws Exception {
        // Signing key and certificate come from a PKCS12 file under stubs, resolved against the
        // working directory.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, "standin".toCharArray());
        }
        X509Certificate cert = (X509Certificate) keys.getCertificate("kv-connect-user");
        // The certificate is both signer and the whole chain.
        kvmime.sign(cert, (PrivateKey) keys.getKey("kv-connect-user", "standin".toCharArray()), new X509Certificate[] {cert});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        kvmime.getSignedMimeMsg().writeTo(out);
        MimeMessage msg = new MimeMessage(Session.getInstance(System.getProperties()), new ByteArrayInputStream(out.toByteArray()));
        // Writing and reparsing gives the message a receiver gets. Its first part holds the signed
        // content, which is itself a multipart.
        return (MimeMultipart) ((MimeMultipart) msg.getContent()).getBodyPart(0).getContent();
    }

    static String read(BodyPart part) throws Exception {
        try (InputStream in = part.getInputStream()) {
            // ISO-8859-1 maps each byte to exactly one char, so no byte is dropped or replaced
            // whatever the part's charset.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    @Test
    void uploadAndQueryMessagesCarryTheRequest() throws Exception {
        MIMEStandardHeader header = new MIMEStandardHeader(ConstsImpf.SUBJECT_IMPFPASS_CDA,
                InternetAddress.parse("praxis-a@kv-safenet.de"), InternetAddress.parse("impfpass@kv-safenet.de"));
        MIMEKVHeader kvHeader = new MIMEKVHeader(ConstsImpf.CONTENT_TYPE_REQUEST, "Test;V1.0");
        GenPatient patient = new GenPatient("KVNR", "A123456789", "Muster", "Erika", "19700101");
        Path impfpass = dir.resolve("impfpass.xml");
        // The name and content of this file must reappear in the attachment.
        Files.writeString(impfpass, "<ClinicalDocument/>");

        KVMIME upload = new GenMessageFactory().makeUploadMIME(new GenRequestMetaData(ConstsImpf.WORKFLOW_KEY_UPLOAD, "ref-1"),
                impfpass.toFile(), ConstsImpf.ATTACHEMENT_CONTENT_DESCRIPTION, "praxis-a", "pw", header, kvHeader, patient);
        MimeMultipart parts = signedContent(upload);
        // An upload holds the request XML first and the file second.
        assertEquals(2, parts.getCount());
        String request = read(parts.getBodyPart(0));
        assertTrue(request.contains("xmlns=\"http://gevko.de/tHENA/tHENA.xsd\""), request);
        assertTrue(request.contains("<WorkflowKey>ProvideDocument</WorkflowKey>") && request.contains("<FileName>impfpass.xml</FileName>"), request);
        assertTrue(request.contains("<AttachmentName>" + ConstsImpf.ATTACHEMENT_CONTENT_DESCRIPTION + "</AttachmentName>"), request);
        // The login travels as a Name/Value pair called UserName; the pattern allows whitespace
        // between the two elements.
        assertTrue(request.matches("(?s).*<Name>UserName</Name>\\s*<Value>praxis-a</Value>.*"), request);
        assertEquals("impfpass.xml", parts.getBodyPart(1).getFileName());
        assertEquals("<ClinicalDocument/>", read(parts.getBodyPart(1)));
        // The subject of the standard header reaches the signed message.
        assertEquals(ConstsImpf.SUBJECT_IMPFPASS_CDA, upload.getSignedMimeMsg().getSubject());

        // Map.of has no fixed order, so the filter is checked with contains rather than by
        // position.
        GenFilter filter = new GenFilterFactory().filterBy(Map.of("KVNR", List.of("A123456789"), "Nachname", List.of("Müller")));
        KVMIME query = new GenMessageFactory().makeQueryMIME(new GenRequestMetaData(ConstsImpf.WORKFLOW_KEY_QUERY, "ref-2"),
                filter, "praxis-a", "pw", header, kvHeader, patient);
        MimeMultipart queryParts = signedContent(query);
        // A query carries only the request part, with no attachment.
        assertEquals(1, queryParts.getCount());
        String queryRequest = read(queryParts.getBodyPart(0));
        // The filter travels Base64-encoded in the Filter value. Decoding with ISO-8859-1 and
        // finding Müller shows the umlaut survives in that charset.
        String encodedFilter = queryRequest.replaceAll("(?s).*<Name>Filter</Name>\\s*<Value>([^<]*)</Value>.*", "$1");
        String decodedFilter = new String(Base64.getDecoder().decode(encodedFilter), StandardCharsets.ISO_8859_1);
        assertTrue(decodedFilter.contains("<Key>KVNR</Key><Value>A123456789</Value>"), decodedFilter);
        assertTrue(decodedFilter.contains("<Key>Nachname</Key><Value>Müller</Value>"), decodedFilter);
    }
}
