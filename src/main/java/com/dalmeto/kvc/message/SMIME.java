/*
 * Signs, verifies, encrypts and decrypts S/MIME mail with Bouncy Castle, using a certificate and
 * private key held per instance for signing. Signing wraps a multipart into one body part, builds
 * a certificate store and a signer-info builder that carries a signing-certificate-v2 attribute,
 * and then has makeSignature produce the signed multipart. Encryption copies a MimeMessage and
 * envelopes it for a list of recipient certificates. Decryption picks the recipient entry that
 * matches a given certificate and unwraps it with a given key, while verifySignature checks each
 * signer and its certificate chain against a trust store. Several private steps log a failure and
 * return null instead of throwing, while encryption and decryption errors are raised as
 * exceptions.
 */
package com.dalmeto.kvc.message;

import com.dalmeto.kvc.constants.Consts;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Attribute;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInfoGenerator;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.mail.smime.SMIMEEnveloped;
import org.bouncycastle.mail.smime.SMIMEEnvelopedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESigned;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.util.Store;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fields hold the own certificate and key used for every signature, while decrypt takes its
 * certificate and key as arguments and ignores these fields.
 */
public class SMIME {

    protected static final Logger LOG = LoggerFactory.getLogger(SMIME.class);

    private X509Certificate certificate;
    private PrivateKey privateKey;

    public SMIME(X509Certificate cert, PrivateKey privKey) {
        this.certificate = cert;
        this.privateKey = privKey;
    }

    /**
     * The whole multipart goes into one new body part so the signature covers it as a single unit,
     * and the certificates in signCerts are added to the output so a receiver can build the chain.
     * It returns null when makeSignature fails, because that method logs its errors and swallows
     * them.
     */
    public MimeMultipart signMail(MimeMultipart multi, X509Certificate[] signCerts) {

        // build a new bodypart, which is signed
        MimeBodyPart body = new MimeBodyPart();
        try {
            // this part contains the content
            body.setContent(multi);
        } catch (MessagingException e) {
            LOG.error("Inhalt des MimeBodyparts konnte nicht gesetzt werden. {}", e.getMessage());
        }

        // this is needed to sign the mail
        Store certStore = this.makeCertStore(signCerts);
        // this is needed to sign the mail
        JcaSimpleSignerInfoGeneratorBuilder infoGenBuilder = this.makeSignInfoGenerator();

        // sign the added content with the certificate stored in the personal keystore.
        return this.makeSignature(certStore, body, infoGenBuilder);
    }

    /**
     * The array is copied into a list because JcaCertStore takes a collection, and the result is
     * null if any certificate cannot be encoded.
     */
    private Store makeCertStore(X509Certificate[] signCerts) {

        JcaCertStore store = null;

        List<X509Certificate> certs = new ArrayList<X509Certificate>();

        try {
            for (X509Certificate cert : signCerts) {
                certs.add(cert);
            }
            store = new JcaCertStore(certs);
        } catch (CertificateEncodingException e) {
            LOG.error("Fehler bei initialisierung eines neuen Zertifikat Stores. {}", e.getMessage());
        }

        return store;
    }

    /**
     * The signing-certificate-v2 attribute for the instance certificate is set as the signed
     * attributes. The builder is left unbuilt here so that makeSignature can later supply the
     * algorithm, the key and the certificate.
     */
    private JcaSimpleSignerInfoGeneratorBuilder makeSignInfoGenerator() {
        ASN1EncodableVector signedAttributes = this.makeSigningCertificateV2(this.certificate);
        JcaSimpleSignerInfoGeneratorBuilder signBuilder = null;

        try {
            signBuilder = new JcaSimpleSignerInfoGeneratorBuilder();
            signBuilder.setSignedAttributeGenerator(new AttributeTable(signedAttributes));
        } catch (OperatorCreationException e) {
            LOG.error("Fehler beim Initialisieren des Signatur Info Generators. {}", e.getMessage());
        }

        return signBuilder;
    }

    private MimeMultipart makeSignature(Store certStore, MimeBodyPart msg,
            JcaSimpleSignerInfoGeneratorBuilder infoGenerator) {

        MimeMultipart signedMulti = null;

        SMIMESignedGenerator generator = new SMIMESignedGenerator();

        try {
            // The signer info ties together Consts.SIGNING_ALGORITHM, the instance private key and
            // the instance certificate. The certificate store is added as a separate step so the
            // signed output also carries the certificates that were passed in.
            generator.addSignerInfoGenerator(infoGenerator.build(Consts.SIGNING_ALGORITHM, this.privateKey, this.certificate));
            generator.addCertificates(certStore);
            // generate returns a multipart/signed that holds the content part next to a detached
            // signature part.
            signedMulti = generator.generate(msg);
        } catch (OperatorCreationException | CertificateEncodingException e) {
            LOG.error("Fehler bei der Erstellung des Info Generators der Signatur. {}", e.getMessage());
        } catch (SMIMEException e) {
            LOG.error("Signatur konnte nicht erstellt werden. {}", e.getMessage());
        }

        return signedMulti;
    }

    /**
     * Prüft die Signatur und, dass das Zertifikat des Unterzeichners von einem vertrauenswürdigen
     * Zertifikat (kv-connect-*) im übergebenen Keystore ausgestellt ist.
     */
    public void verifySignature(MimeMultipart mp, KeyStore trustStore) throws DecryptException {
        SMIMESigned sms = null;

        try {
            // "base64" is the transfer encoding assumed for the signed content when the part
            // declares none, and any parse failure is raised as a DecryptException.
            sms = new SMIMESigned(mp, "base64");
        } catch (MessagingException | CMSException e) {
            throw new DecryptException("Signatur konnte nicht verifiziert werden. ", e);
        }

        Store<X509CertificateHolder> certs = sms.getCertificates();
        SignerInformationStore signers = sms.getSignerInfos();

        Collection<SignerInformation> signerCollection = signers.getSigners();

        // The method returns as soon as one signer both verifies cryptographically and chains to
        // the trust store. A signer that fails either check or throws only moves the loop on, so
        // with no signers, or with none passing, control reaches the exception after the loop.
        for (SignerInformation signer : signerCollection) {

            Collection<X509CertificateHolder> certCollection = certs.getMatches(signer.getSID());
            // Only the first certificate that matches the signer identifier is used, and further
            // matches are not tried.
            X509CertificateHolder x509CertificateHolder = certCollection.iterator().next();

            try {
                X509Certificate cert = new JcaX509CertificateConverter().getCertificate(x509CertificateHolder);
                // Because of the && order, the trust check runs only after the signature itself
                // has verified.
                if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)) && isTrusted(cert, signer, trustStore)) {
                    return;
                }
            } catch (CertificateException | OperatorCreationException | CMSException e) {
                LOG.warn("Verifizierung mit Zertifikat '{}' fehlgeschlagen.", x509CertificateHolder, e);
            }
        }

        throw new DecryptException("Signatur konnte nicht verifiziert werden.");
    }

    /**
     * Prüft die Zertifikatskette (PKIX, ohne Sperrlisten) gegen die vertrauenswürdigen Einträge des
     * Keystores, zum Zeitpunkt der Signatur oder, ohne Signaturzeit, zum jetzigen Zeitpunkt.
     */
    public static boolean isTrusted(X509Certificate cert, SignerInformation signer, KeyStore trustStore) {
        try {
            // PKIXParameters takes its trust anchors from the trusted certificate entries of the
            // keystore, and a store with none makes this constructor throw, which ends in the
            // catch and returns false.
            PKIXParameters params = new PKIXParameters(trustStore);
            params.setRevocationEnabled(false);
            AttributeTable signedAttributes = signer.getSignedAttributes();
            // Validating at the signing time lets a signature made while the certificate was valid
            // still pass after the certificate has expired. The first value of the signingTime
            // attribute is decoded as a CMS Time.
            if (signedAttributes != null && signedAttributes.get(CMSAttributes.signingTime) != null) {
                params.setDate(Time.getInstance(signedAttributes.get(CMSAttributes.signingTime).getAttrValues().getObjectAt(0)).getDate());
            }
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // The path holds only the signer certificate, so it passes only when a trust anchor in
            // the keystore issued that certificate directly.
            CertPathValidator.getInstance("PKIX").validate(factory.generateCertPath(Collections.singletonList(cert)), params);
            return true;
        } catch (GeneralSecurityException e) {
            LOG.warn("Zertifikat '{}' ist nicht vertrauenswürdig. {}", cert.getSubjectX500Principal(), e.getMessage());
            return false;
        }
    }

    /**
     * The message is copied and the copy is enveloped for the certificates in certs, with each
     * certificate becoming one key-transport recipient.
     */
    public MimeBodyPart encrypt(MimeMessage msg, List<X509Certificate> certs) {

        // addProvider leaves the provider list unchanged when a provider with the same name is
        // already installed, so repeated calls do not add it again.
        Security.addProvider(new BouncyCastleProvider());

        // copy the signed msg
        MimeMessage signedMessage = null;

        try {
            signedMessage = new MimeMessage(msg);
        } catch (MessagingException e) {
            LOG.error("MimeMessage konnte nicht erstellt werden. {}", e.getMessage());
        }

        // this is needed to encrypt the mail
        SMIMEEnvelopedGenerator envGenerator = this.addRecipientInfo(certs);

        // now we can start with the encryption within this method
        return this.startEncrypting(envGenerator, signedMessage);
    }

    /**
     * Each certificate gets its own key-transport recipient info, so any listed recipient can
     * unwrap the content key with its own private key. A certificate that cannot be encoded is
     * logged and left out, so the generator can end up with fewer recipients than certs.
     */
    private SMIMEEnvelopedGenerator addRecipientInfo(List<X509Certificate> certs) {

        SMIMEEnvelopedGenerator envGenerator = new SMIMEEnvelopedGenerator();

        for (X509Certificate cert : certs) {
            try {
                RecipientInfoGenerator infoGenerator = new JceKeyTransRecipientInfoGenerator(cert);
                envGenerator.addRecipientInfoGenerator(infoGenerator);
            } catch (CertificateEncodingException e) {
                LOG.error("Informationsgenerator für Empfänger konnte nicht erzeugt werden. {}", e.getMessage());
            }
        }

        return envGenerator;
    }

    private MimeBodyPart startEncrypting(SMIMEEnvelopedGenerator envGenerator, MimeMessage signedMsg) {
        MimeBodyPart encryptedPart = null;

        try {
            // A new content encryptor is built for each message, using
            // Consts.ENCRYPTION_ALGORITHM.
            OutputEncryptor encryptor = new JceCMSContentEncryptorBuilder(Consts.ENCRYPTION_ALGORITHM).build();
            encryptedPart = envGenerator.generate(signedMsg, encryptor);
        } catch (CMSException e) {
            LOG.error("Encryptor konnte nicht mit Verschlüsselungsalgorithmus {} initialisiert werden. Fehler: {}. " +
                    "Bitte prüfen Sie, ob die unrestricted policy files für ihre JVM installiert wurden.",
                    Consts.ENCRYPTION_ALGORITHM, e.getMessage());
            // Unlike the signing path, failures here throw IllegalStateException, so callers never
            // get a null part back from a failed encryption.
            throw new IllegalStateException("Nachricht konnte nicht verschlüsselt werden.", e);
        } catch (SMIMEException e) {
            LOG.error("Verschlüsselte Nachricht konnte nicht generiert werden. {}", e.getMessage());
            throw new IllegalStateException("Nachricht konnte nicht verschlüsselt werden.", e);
        }

        return encryptedPart;
    }

    /**
     * The certificate selects this party's recipient entry, and the private key unwraps the
     * content key stored in that entry.
     */
    public MimeBodyPart decrypt(MimeMessage encrypted, X509Certificate cert, PrivateKey privKey)
            throws DecryptException {

        RecipientInformation recipient = this.loadRecipientInfo(encrypted, cert);
        // now we can start with the decryption within this method
        return this.startDecrypting(recipient, privKey);
    }

    private RecipientInformation loadRecipientInfo(MimeMessage encrypted, X509Certificate personalCert) {

        // The recipient id is derived from the certificate, so only an entry that was created for
        // this exact certificate will match.
        RecipientId recId = new JceKeyTransRecipientId(personalCert);
        RecipientInformation recipient = null;
        SMIMEEnveloped enveloped;
        RecipientInformationStore recipients;

        try {
            enveloped = new SMIMEEnveloped(encrypted);
            recipients = enveloped.getRecipientInfos();
            // get returns null when no entry matches. That null, like the null left by a parse
            // failure, is passed on and turned into a DecryptException by startDecrypting.
            recipient = recipients.get(recId);
        } catch (MessagingException | CMSException e) {
            LOG.error("Konnte enveloped data nicht laden. {}", e.getMessage());
        }

        return recipient;
    }

    private MimeBodyPart startDecrypting(RecipientInformation recipient, PrivateKey privateKey)
            throws DecryptException {
        if (recipient == null) {
            throw new DecryptException("Kein Empfängereintrag für das eigene Zertifikat gefunden.");
        }
        try {
            // getContent unwraps the content key with the private key and decrypts the content,
            // and the resulting bytes are parsed back into a body part.
            return SMIMEUtil
                    .toMimeBodyPart(recipient.getContent(new JceKeyTransEnvelopedRecipient(privateKey)));
        } catch (SMIMEException e) {
            throw new DecryptException("MimeBodypart konnte nicht erzeugt werden.", e);
        } catch (CMSException e) {
            throw new DecryptException("Fehler beim Lesen der Empfängerdaten.", e);
        }
    }

    /**
     * Builds the ESS signing-certificate-v2 attribute, which holds a hash of the DER-encoded
     * certificate together with the identifier of the hash algorithm, wrapped in a one-element
     * set. Consts.SIGNING_CERTIFICATE_V2 is both the digest name passed to MessageDigest and the
     * key that getAlgoIdentifier maps to an identifier, so the attribute names the algorithm that
     * produced the hash.
     */
    private ASN1EncodableVector makeSigningCertificateV2(X509Certificate cert) {
        ASN1EncodableVector v = new ASN1EncodableVector();

        String hashAlgorithm = Consts.SIGNING_CERTIFICATE_V2;
        byte[] certHash = null;

        try {
            // Bouncy Castle is passed directly as the provider, so this lookup works even when
            // that provider has not been registered globally.
            MessageDigest digest = MessageDigest.getInstance(hashAlgorithm, new BouncyCastleProvider());
            certHash = digest.digest(cert.getEncoded());
        } catch (NoSuchAlgorithmException | CertificateEncodingException e) {
            LOG.error("Es konnte kein Hash über das Zertifikat gebildet werden. {}", e.getMessage());
        }

        String identifier = this.getAlgoIdentifier(hashAlgorithm);

        ASN1ObjectIdentifier hashAlgoId = new ASN1ObjectIdentifier(identifier);
        ESSCertIDv2 essCertIDv2 = new ESSCertIDv2(new AlgorithmIdentifier(hashAlgoId), certHash);
        SigningCertificateV2 scv2 = new SigningCertificateV2(new ESSCertIDv2[]{essCertIDv2});

        Attribute signingCertificateAttribute = new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                new DERSet(scv2));
        v.add(signingCertificateAttribute);

        return v;
    }


    /**
     * Only the exact strings "SHA-256" and "SHA-512" have their own cases, and any other string,
     * including "SHA256" without the hyphen, falls to the default identifier.
     */
    private String getAlgoIdentifier(String algo) {

        String identifier;

        switch (algo) {
            case "SHA-256":
                identifier = "2.16.840.1.101.3.4.2.1";
                break;
            case "SHA-512":
                identifier = "2.16.840.1.101.3.4.2.3";
                break;
            default:
                identifier = "2.16.840.1.101.3.4.2.2";
                break;
        }

        return identifier;
    }
}
