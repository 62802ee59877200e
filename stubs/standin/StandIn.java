/*
 * Stand-in (stubs/): ersetzt den KV-Connect-Server, den STS und den eImpfpass-Dienst, die hier nicht
 * zu haben sind. Geschrieben aus den Aufrufern der Bibliothek; er prüft, speichert, signiert,
 * verschlüsselt und entschlüsselt wirklich. Die SAML-Assertion des STS ist unsigniert, das PDF ist
 * ein einfacher Ersatz für einen Renderer. HTTPS auf 127.0.0.1:8443, Schlüssel in stubs/standin.p12,
 * Konten in stubs/accounts.txt.
 */
package standin;

import com.dalmeto.kvc.constants.Consts;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.w3c.dom.Document;

public class StandIn {

    public static final int PORT = 8443;
    private static final String KEYSTORE = "stubs/standin.p12";
    private static final String KEYSTORE_PASSWORD = "standin";
    private static final String ACCOUNTS = "stubs/accounts.txt";
    private static final String KV = "/kvconnect/rest/";
    private static final String STS = "/issue/wstrust/mixed/username";
    private static final String IMPF = "/api/v1/";
    private static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    private static StandIn running;

    /** Ein Konto aus stubs/accounts.txt mit seinem Zustand. */
    static class Account {
        String login, password, uid, stsLogin, stsPassword, passwordLastChange;
        boolean passwordChangeNeeded;
        X509Certificate certificate;
        final Map<String, String> mails = new LinkedHashMap<>();
    }

    /** Ein eingereichter CSR. */
    static class Csr {
        String login;
        PKCS10CertificationRequest request;
        int queries;
    }

    private final KeyStore keys = KeyStore.getInstance("PKCS12");
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Csr> csrs = new HashMap<>();
    /** Vom STS ausgestellte Assertions: ID -> Ablaufzeit. */
    private final Map<String, Date> tokens = new HashMap<>();
    /** Gespeicherte Impfpässe und Einwilligungen: "lanr/kvnr" -> XML. */
    private final Map<String, String> impfpaesse = new HashMap<>();
    private final Map<String, String> einwilligungen = new HashMap<>();
    private final Session session = Session.getInstance(new Properties());
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public StandIn() throws Exception {
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        for (String line : Files.readAllLines(Paths.get(ACCOUNTS), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(";");
            Account a = new Account();
            a.login = f[0];
            a.password = f[1];
            a.uid = f[2];
            a.stsLogin = f[3];
            a.stsPassword = f[4];
            a.passwordChangeNeeded = Boolean.parseBoolean(f[5]);
            a.passwordLastChange = "2024-01-01T00:00:00";
            accounts.add(a);
        }
    }

    /** Startet den Stand-in einmal je JVM; die Tests rufen dies vor jedem Zugriff auf. */
    public static synchronized void startOnce() throws Exception {
        if (running == null) {
            running = new StandIn();
            running.start();
        }
    }

    public void start() throws Exception {
        // Für TLS nur der Schlüssel von kv-connect-server
        KeyStore tls = KeyStore.getInstance("PKCS12");
        tls.load(null, null);
        tls.setKeyEntry("kv-connect-server", key("kv-connect-server"), KEYSTORE_PASSWORD.toCharArray(),
                keys.getCertificateChain("kv-connect-server"));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(tls, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("Stand-in läuft auf https://127.0.0.1:" + PORT);
    }

    public static void main(String[] args) throws Exception {
        new StandIn().start();
    }

    /** Antwort: Status, Content-Type und Inhalt. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=UTF-8", body);
    }

    private static Reply xml(int status, String body) {
        return new Reply(status, "application/xml; charset=UTF-8", body);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("//+", "/");
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (path.startsWith(KV)) {
                    reply = kvConnect(ex, path.substring(KV.length()), new String(body, StandardCharsets.UTF_8));
                } else if (path.equals(STS)) {
                    reply = sts(new String(body, StandardCharsets.UTF_8));
                } else if (path.startsWith(IMPF)) {
                    reply = impfpass(ex, path.substring(IMPF.length()), body);
                } else {
                    reply = text(404, "Unbekannter Pfad");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ------------------------------------------------------------------ KV-Connect

    private Reply kvConnect(HttpExchange ex, String path, String body) throws Exception {
        String method = ex.getRequestMethod();
        String[] seg = path.split("/");
        if (path.equals("server/version")) {
            return text(200, "KV-Connect Stand-in 1.0");
        }
        Account user = basicAuth(ex.getRequestHeaders().getFirst("Authorization"));
        if (user == null) {
            return text(401, "Anmeldung fehlgeschlagen");
        }
        if (seg[0].equals("accounts") && seg.length == 1) {
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (query.containsKey("login")) {
                Account a = byLogin(query.get("login"));
                return a == null ? text(404, "Konto nicht gefunden") : xml(200, "<accounts>" + accountXml(a) + "</accounts>");
            }
            String search = query.getOrDefault("search", "");
            StringBuilder sb = new StringBuilder("<accounts>");
            for (Account a : accounts) {
                if (a.login.contains(search)) {
                    sb.append(accountXml(a));
                }
            }
            return xml(200, sb.append("</accounts>").toString());
        }
        if (seg[0].equals("login") && seg.length == 2) {
            Account a = byLogin(seg[1]);
            return a == null ? text(404, "Konto nicht gefunden") : text(200, a.uid);
        }
        if (seg[0].equals("csr")) {
            return seg.length == 1 && method.equals("POST") ? postCsr(user, body) : csrStatus(user, seg[1]);
        }
        if (path.equals("mails") && method.equals("POST")) {
            return postMail(body);
        }
        if (!seg[0].equals("accounts")) {
            return text(404, "Unbekannter Pfad");
        }
        Account owner = byUid(seg[1]);
        if (owner == null) {
            return text(404, "Konto nicht gefunden");
        }
        if (seg.length == 2) {
            return xml(200, accountXml(owner));
        }
        if (seg[2].equals("certificate")) {
            if (method.equals("DELETE")) {
                if (owner != user) {
                    return text(403, "Nur das eigene Zertifikat kann gelöscht werden");
                }
                owner.certificate = null;
                return text(204, "");
            }
            return owner.certificate == null ? text(404, "Kein Zertifikat") : xml(200, certXml(owner));
        }
        // Passwort, Postfach und Kopfzeilen nur für das eigene Konto
        if (owner != user) {
            return text(403, "Zugriff auf fremdes Konto verboten");
        }
        if (seg[2].equals("password") && method.equals("POST")) {
            user.password = body;
            user.passwordLastChange = now("yyyy-MM-dd'T'HH:mm:ss");
            user.passwordChangeNeeded = false;
            return text(201, "Created");
        }
        if (seg[2].equals("mails")) {
            if (seg.length == 3) {
                return new Reply(200, "application/octet-stream", String.join(Consts.KVC_MAIL_DELIMITER, user.mails.values()));
            }
            String id = seg[3];
            if (!user.mails.containsKey(id)) {
                return text(404, "Nachricht nicht gefunden");
            }
            if (method.equals("DELETE")) {
                user.mails.remove(id);
                return text(200, "Gelöscht");
            }
            return new Reply(200, "application/octet-stream", user.mails.get(id));
        }
        Matcher headers = Pattern.compile("headers(?:\\((.*)\\))?").matcher(seg[2]);
        if (headers.matches()) {
            return xml(200, headersXml(user, headers.group(1)));
        }
        return text(404, "Unbekannter Pfad");
    }

    private Account basicAuth(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Account a = byLogin(pair[0]);
        return a != null && pair.length == 2 && a.password.equals(pair[1]) ? a : null;
    }

    private Account byLogin(String login) {
        return accounts.stream().filter(a -> a.login.equals(login)).findFirst().orElse(null);
    }

    private Account byUid(String uid) {
        return accounts.stream().filter(a -> a.uid.equals(uid)).findFirst().orElse(null);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return q;
    }

    private static String accountXml(Account a) {
        return "<account uid=\"" + esc(a.uid) + "\"><email>" + esc(a.login + "@" + Consts.KVC_EMAIL_SUFFIX) + "</email>"
                + "<passwordLastChange>" + a.passwordLastChange + "</passwordLastChange>"
                + "<passwordChangeNeeded>" + a.passwordChangeNeeded + "</passwordChangeNeeded></account>";
    }

    private static String certXml(Account a) throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        return "<certificate><id>" + esc(a.uid) + "</id><email>" + esc(a.login + "@" + Consts.KVC_EMAIL_SUFFIX) + "</email>"
                + "<validFrom>" + f.format(a.certificate.getNotBefore()) + "</validFrom><validTo>"
                + f.format(a.certificate.getNotAfter()) + "</validTo><body>" + esc(pem(a.certificate)) + "</body></certificate>";
    }

    private Reply postCsr(Account user, String body) throws Exception {
        PKCS10CertificationRequest request;
        try (PEMParser parser = new PEMParser(new StringReader(body))) {
            request = (PKCS10CertificationRequest) parser.readObject();
        }
        if (request == null || !request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getSubjectPublicKeyInfo()))) {
            return text(400, "CSR ungültig");
        }
        Csr csr = new Csr();
        csr.login = user.login;
        csr.request = request;
        String id = String.valueOf(csrs.size() + 1);
        csrs.put(id, csr);
        return text(201, "https://127.0.0.1:" + PORT + KV + "csr/" + id);
    }

    /** Erste Abfrage: in Bearbeitung; danach wird das Zertifikat ausgestellt (999) oder abgelehnt (9xx). */
    private Reply csrStatus(Account user, String id) throws Exception {
        Csr csr = csrs.get(id);
        if (csr == null || !csr.login.equals(user.login)) {
            return text(404, "CSR nicht gefunden");
        }
        csr.queries++;
        RDN[] uid = csr.request.getSubject().getRDNs(RFC4519Style.x500UniqueIdentifier);
        String status;
        String state;
        if (uid.length != 1 || !IETFUtils.valueToString(uid[0].getFirst().getValue()).equals(user.login)) {
            status = "902";
            state = "Abgelehnt: Antragsteller passt nicht zum Konto";
        } else if (csr.queries == 1) {
            status = "100";
            state = "In Bearbeitung";
        } else {
            if (csr.queries == 2) {
                user.certificate = issue(csr.request);
            }
            status = "999";
            state = "Erfolgreich";
        }
        return xml(200, "<csr-status><account>" + esc(user.uid) + "</account><status-entries><status-entry date=\""
                + now("yyyy-MM-dd'T'HH:mm:ss") + "\" status=\"" + status + "\">" + esc(state)
                + "</status-entry></status-entries></csr-status>");
    }

    /** Stellt das Nutzerzertifikat aus, Aussteller ist kv-connect-user. */
    private X509Certificate issue(PKCS10CertificationRequest request) throws Exception {
        X509Certificate ca = (X509Certificate) keys.getCertificate("kv-connect-user");
        long day = 24L * 60 * 60 * 1000;
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new JcaX509CertificateHolder(ca).getSubject(),
                new BigInteger(64, random), new Date(System.currentTimeMillis() - day),
                new Date(System.currentTimeMillis() + 3 * 365 * day), request.getSubject(), request.getSubjectPublicKeyInfo());
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
        X509CertificateHolder holder = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(key("kv-connect-user")));
        return new JcaX509CertificateConverter().getCertificate(holder);
    }

    /** Legt die Nachricht in das Postfach jedes Empfängers (To, Cc, Bcc); 422 bei unbekanntem Empfänger. */
    private Reply postMail(String body) throws Exception {
        MimeMessage msg = new MimeMessage(session, new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        List<Account> recipients = new ArrayList<>();
        for (Address address : msg.getAllRecipients()) {
            String mail = ((InternetAddress) address).getAddress();
            Account a = byLogin(mail.substring(0, mail.indexOf('@')));
            if (a == null) {
                return text(422, "Empfänger unbekannt: " + mail);
            }
            recipients.add(a);
        }
        for (Account a : recipients) {
            a.mails.put(msg.getMessageID(), body);
        }
        return text(200, msg.getMessageID());
    }

    private static final String[] HEADER_NAMES = {"subject", "to", "from", "date", "message-id", "x-kvc-sendersystem",
            "x-kvc-dienstkennung", "in-reply-to", "mime-version", "content-type", "content-disposition",
            "content-transfer-encoding"};
    private static final List<String> SHORT_HEADERS = Arrays.asList("subject", "to", "from", "date", "message-id");

    /** Kopfzeilen aller Nachrichten; jedes Element ist vorhanden, nicht gewählte oder fehlende bleiben leer. */
    private String headersXml(Account user, String selection) throws Exception {
        List<String> wanted = selection == null ? Arrays.asList(HEADER_NAMES)
                : selection.equals("short") ? SHORT_HEADERS : Arrays.asList(selection.toLowerCase().split(","));
        StringBuilder sb = new StringBuilder("<headers>");
        for (String raw : user.mails.values()) {
            MimeMessage msg = new MimeMessage(session, new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
            sb.append("<header>");
            for (String name : HEADER_NAMES) {
                String value = msg.getHeader(name, ",");
                if (!wanted.contains(name) || value == null) {
                    value = "";
                } else if (name.equals("subject")) {
                    value = msg.getSubject();
                }
                sb.append('<').append(name).append('>').append(esc(MimeUtility.unfold(value))).append("</").append(name).append('>');
            }
            sb.append("</header>");
        }
        return sb.append("</headers>").toString();
    }

    // ------------------------------------------------------------------ STS

    /** Prüft das UsernameToken und stellt eine (unsignierte) SAML 2.0 Assertion aus, sonst SOAP-Fault. */
    private Reply sts(String body) {
        String username;
        String password;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
            username = doc.getElementsByTagNameNS(WSSE, "Username").item(0).getTextContent().trim();
            password = doc.getElementsByTagNameNS(WSSE, "Password").item(0).getTextContent().trim();
        } catch (Exception e) {
            return soapFault("Anfrage enthält kein lesbares UsernameToken");
        }
        Account account = accounts.stream().filter(a -> a.stsLogin.equals(username) && a.stsPassword.equals(password))
                .findFirst().orElse(null);
        if (account == null) {
            return soapFault("Benutzername oder Passwort ungültig");
        }
        Date created = new Date();
        Date expires = new Date(created.getTime() + 60 * 60 * 1000);
        String id = "_" + UUID.randomUUID();
        tokens.put(id, expires);
        String c = utc(created);
        String e = utc(expires);
        // The assertion is built without an XML signature, unlike a SAML 2.0 assertion from a
        // WS-Trust STS, which carries the issuer's signature.
        String assertion = "<saml2:Assertion xmlns:saml2=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"" + id
                + "\" IssueInstant=\"" + c + "\" Version=\"2.0\">\n"
                + "            <saml2:Issuer>https://127.0.0.1:" + PORT + STS + "</saml2:Issuer>\n"
                + "            <saml2:Subject><saml2:NameID>" + esc(account.stsLogin) + "</saml2:NameID></saml2:Subject>\n"
                + "            <saml2:Conditions NotBefore=\"" + c + "\" NotOnOrAfter=\"" + e + "\"/>\n"
                + "          </saml2:Assertion>";
        String response = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\">\n"
                + "  <s:Body>\n"
                + "    <trust:RequestSecurityTokenResponseCollection xmlns:trust=\"http://docs.oasis-open.org/ws-sx/ws-trust/200512\">\n"
                + "      <trust:RequestSecurityTokenResponse>\n"
                + "        <trust:TokenType>http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0</trust:TokenType>\n"
                + "        <trust:RequestedSecurityToken>\n          " + assertion + "\n        </trust:RequestedSecurityToken>\n"
                + "        <trust:Lifetime>\n"
                + "          <wsu:Created xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" + c + "</wsu:Created>\n"
                + "          <wsu:Expires xmlns:wsu=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd\">" + e + "</wsu:Expires>\n"
                + "        </trust:Lifetime>\n"
                + "      </trust:RequestSecurityTokenResponse>\n"
                + "    </trust:RequestSecurityTokenResponseCollection>\n"
                + "  </s:Body>\n"
                + "</s:Envelope>\n";
        return new Reply(200, "application/soap+xml; charset=utf-8", response);
    }

    private static Reply soapFault(String reason) {
        return new Reply(500, "application/soap+xml; charset=utf-8",
                "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\"><s:Body><s:Fault>"
                        + "<s:Code><s:Value>s:Sender</s:Value></s:Code>"
                        + "<s:Reason><s:Text xml:lang=\"de\">" + esc(reason) + "</s:Text></s:Reason>"
                        + "</s:Fault></s:Body></s:Envelope>");
    }

    // ------------------------------------------------------------------ eImpfpass

    private static Reply error(int status, String message) {
        return xml(status, "<result><errorcode>" + status + "</errorcode><errormessage>" + esc(message) + "</errormessage></result>");
    }

    private Reply impfpass(HttpExchange ex, String path, byte[] body) throws Exception {
        if (!bearerValid(ex.getRequestHeaders().getFirst("Authorization"))) {
            return error(401, "Token fehlt, ist unbekannt oder abgelaufen");
        }
        X509Certificate impfCert = (X509Certificate) keys.getCertificate("eimpfpass");
        if (path.equals("pki/server")) {
            return text(200, pem(impfCert));
        }
        if (path.equals("pki/trustchain")) {
            return text(200, pem(impfCert) + pem(keys.getCertificate("kv-connect-root")));
        }
        String method = ex.getRequestMethod();
        Matcher m = Pattern.compile("im/(impfpass|einwilligung|impfpass/pdf|einwilligung/status)/([^/]+)/([^/]+)").matcher(path);
        if (!m.matches()) {
            return error(404, "Unbekannter Pfad");
        }
        String key = m.group(2) + "/" + m.group(3);
        String kind = m.group(1);
        if (method.equals("PUT") && (kind.equals("impfpass") || kind.equals("einwilligung"))) {
            String xml = decryptAndVerify(body);
            if (xml == null) {
                return error(400, "Inhalt konnte nicht entschlüsselt oder geprüft werden");
            }
            (kind.equals("impfpass") ? impfpaesse : einwilligungen).put(key, xml);
            return text(200, "OK");
        }
        if (kind.equals("einwilligung/status")) {
            return text(200, einwilligungen.containsKey(key) ? "Einwilligung liegt vor" : "Keine Einwilligung vorhanden");
        }
        if (!impfpaesse.containsKey(key) || !kind.startsWith("impfpass")) {
            return error(404, "Kein Impfpass vorhanden");
        }
        if (kind.equals("impfpass/pdf")) {
            return new Reply(200, "application/pdf", pdf(impfpaesse.get(key)));
        }
        String email = ex.getRequestHeaders().getFirst("X-KV-Connect-Email");
        Account reader = email == null ? null : byLogin(email.substring(0, email.indexOf('@')));
        if (reader == null || reader.certificate == null) {
            return error(404, "Kein Zertifikat für " + email);
        }
        return new Reply(200, "application/pkcs7-mime", signAndEncrypt(impfpaesse.get(key), reader.certificate));
    }

    /** Gültig ist nur ein vom STS ausgestelltes, nicht abgelaufenes Token (Base64 der Assertion). */
    private boolean bearerValid(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return false;
        }
        try {
            String assertion = new String(Base64.getMimeDecoder().decode(header.substring(7).trim()), StandardCharsets.UTF_8);
            Matcher id = Pattern.compile("ID=\"([^\"]+)\"").matcher(assertion);
            return id.find() && tokens.containsKey(id.group(1)) && tokens.get(id.group(1)).after(new Date());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Entschlüsselt mit dem Schlüssel des Dienstes, prüft die Signatur (Aussteller kv-connect-user) und liefert das XML. */
    private String decryptAndVerify(byte[] body) {
        try {
            MimeBodyPart part = new MimeBodyPart(new ByteArrayInputStream(body));
            SMIMEEnveloped enveloped = new SMIMEEnveloped(part);
            X509Certificate impfCert = (X509Certificate) keys.getCertificate("eimpfpass");
            byte[] content = enveloped.getRecipientInfos().get(new JceKeyTransRecipientId(impfCert))
                    .getContent(new JceKeyTransEnvelopedRecipient(key("eimpfpass")));
            MimeBodyPart signedPart = SMIMEUtil.toMimeBodyPart(content);
            SMIMESigned signed = new SMIMESigned((MimeMultipart) signedPart.getContent());
            X509Certificate issuer = (X509Certificate) keys.getCertificate("kv-connect-user");
            for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
                X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
                X509Certificate cert = new JcaX509CertificateConverter().getCertificate(holder);
                cert.verify(issuer.getPublicKey());
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                    return null;
                }
            }
            MimeMultipart inner = (MimeMultipart) signed.getContent().getContent();
            return (String) inner.getBodyPart(0).getContent();
        } catch (Exception e) {
            return null;
        }
    }

    /** Signiert das XML mit dem Schlüssel des Dienstes und verschlüsselt es für cert (DER CMS). */
    private byte[] signAndEncrypt(String xml, X509Certificate cert) throws Exception {
        X509Certificate impfCert = (X509Certificate) keys.getCertificate("eimpfpass");
        CMSSignedDataGenerator signer = new CMSSignedDataGenerator();
        signer.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key("eimpfpass")), impfCert));
        signer.addCertificates(new JcaCertStore(List.of(impfCert)));
        byte[] signed = signer.generate(new CMSProcessableByteArray(xml.getBytes(StandardCharsets.UTF_8)), true).getEncoded();
        CMSEnvelopedDataGenerator envelope = new CMSEnvelopedDataGenerator();
        envelope.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert));
        return envelope.generate(new CMSProcessableByteArray(signed),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).getEncoded();
    }

    /** Ein einseitiges PDF, das den Text zeigt (Ersatz für einen Renderer). */
    static byte[] pdf(String text) {
        StringBuilder stream = new StringBuilder("BT /F1 9 Tf 40 800 Td 11 TL\n");
        for (String line : text.split("\\r?\\n")) {
            for (int i = 0; i < line.length(); i += 100) {
                String chunk = line.substring(i, Math.min(line.length(), i + 100));
                stream.append('(').append(chunk.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            }
        }
        stream.append("ET");
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
            "<< /Length " + stream.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ------------------------------------------------------------------ Hilfsmethoden

    private PrivateKey key(String alias) throws Exception {
        return (PrivateKey) keys.getKey(alias, KEYSTORE_PASSWORD.toCharArray());
    }

    private static String pem(Object cert) throws IOException {
        StringWriter sw = new StringWriter();
        try (JcaPEMWriter writer = new JcaPEMWriter(sw)) {
            writer.writeObject(cert);
        }
        return sw.toString();
    }

    private static String now(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    private static String utc(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(date);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
