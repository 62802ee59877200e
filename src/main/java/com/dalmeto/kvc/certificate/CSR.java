/*
 * Builds a PKCS#10 certification request for a public key, signs it with the matching private key
 * and returns it as PEM text. createCSR puts the request together and signs it, then hands it to
 * writePemFile to get the string. The subject name holds only the unique identifier taken from the
 * kvNr argument. The signature algorithm name is passed straight to the JCA content signer, which
 * rejects unknown names with OperatorCreationException.
 */
package com.dalmeto.kvc.certificate;

import java.io.IOException;
import java.io.StringWriter;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSR
{

  protected static final Logger LOG = LoggerFactory.getLogger(CSR.class);

  public CSR()
  {
  }

  public String createCSR(PublicKey publicKey, PrivateKey privateKey, String kvNr,
    String signAlgoritm) throws OperatorCreationException
  {
    X500NameBuilder xNameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
    // The subject gets exactly one RDN, the x500UniqueIdentifier, and no common name or other
    // attributes.
    xNameBuilder.addRDN(RFC4519Style.x500UniqueIdentifier, kvNr);
    PKCS10CertificationRequestBuilder requestBuilder =
      new JcaPKCS10CertificationRequestBuilder(xNameBuilder.build(), publicKey);

    // CertificationRequest erzeugen
    PKCS10CertificationRequest certRequest =
      requestBuilder.build(new JcaContentSignerBuilder(signAlgoritm).build(privateKey));

    String csr = writePemFile(certRequest);
    LOG.debug("CSR: \n {}", csr);
    return csr;
  }

  public String writePemFile(PKCS10CertificationRequest csr)
  {
    StringWriter strWriter = new StringWriter();
    JcaPEMWriter pemWriter = new JcaPEMWriter(strWriter);
    try {
      pemWriter.writeObject(csr);
      // Closing flushes the buffered PEM writer into the StringWriter. Without it the returned
      // text could be cut short.
      pemWriter.close();
    } catch (IOException e) {
      LOG.error("Fehler beim konvertieren des CSR in String. {}", e.getMessage());
    }
    // An IOException is only logged, so the caller may receive partial or empty PEM text instead
    // of an exception.
    return strWriter.toString();
  }

}
