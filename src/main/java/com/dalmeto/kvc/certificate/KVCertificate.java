package com.dalmeto.kvc.certificate;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Only one field is set, depending on the constructor used. The other stays null.
 */
public class KVCertificate
{

  /** der Zertifikatstring wird in einem X509Certifikate gespeichert */
  private X509Certificate singleCertificate;

  /** die Zertifikatsstrings werden in einem Array von X509Certificates gespeichert */
  private X509Certificate[] certificates;

  /**
   * Erzeugt ein X509Certificate aus ein Zertifikatsstring. Der Zertifikatstring wird in
   * ein ByteArrayInputStream umgewandelt, der für den Factory erforderlich ist.
   * Nur für ein KV-Zertifikat gedacht
   * 
   * @param cert Zertifikatstring
   */
  public KVCertificate(String cert)
  {
    String[] stringArray = {cert};
    // If parsing fails, createCertificate returns null and this indexing throws a
    // NullPointerException.
    singleCertificate = createCertificate(stringArray)[0];
  }

  /**
   * Erzeugt ein Array von X509Certificates aus einen Array von Zertifikatsstrings. Jeder
   * Zertifikatstring wird in ein ByteArrayInputStream umgewandelt, der für den Factory
   * erforderlich ist.
   * 
   * @param certs Array von Zertifikatsstring
   */
  public KVCertificate(String[] certs)
  {
    certificates = createCertificate(certs);
  }

  /**
   * verwendet den CertificateFactory um ein X509Certificate aus einen Strings zu
   * erzeugen.
   * 
   * @param certs Array von String
   * @return Array von X509Certificates
   */
  public X509Certificate[] createCertificate(String[] certs)
  {
    // This is null for an empty array, so the method then returns null as well.
    ByteArrayInputStream[] certData = readCertificate(certs);
    if (certData != null) {
      X509Certificate[] certificates = new X509Certificate[certData.length];
      try {
        CertificateFactory certFac = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < certData.length; i++) {
          // Each string gets its own stream, so only the first certificate in each string is read.
          certificates[i] = (X509Certificate) certFac.generateCertificate(certData[i]);
        }
        return certificates;
      } catch (CertificateException e) {
        // A single unparsable string discards the whole array, and the method returns null.
        e.printStackTrace();
      }

    }
    return null;

  }

  /**
   * wandelt der Customcertificate(String) in ein ByteArrayInputStream um, der für
   * CertificateFactory erforderlich ist
   * 
   * 
   * @param certs
   * @return InputstreamArray
   */
  private ByteArrayInputStream[] readCertificate(String[] certs)
  {
    // Returns null for an empty array instead of an empty one.
    if (certs.length > 0) {
      ByteArrayInputStream[] byteArrInput = new ByteArrayInputStream[certs.length];
      for (int i = 0; i < certs.length; i++) {
        // getBytes uses the platform default charset. This is harmless for ASCII certificate text.
        byteArrInput[i] = new ByteArrayInputStream(certs[i].getBytes());
      }
      return byteArrInput;
    }
    return null;
  }

  /**
   * Holt das Zertifikat.
   * 
   * @return X509Certificate
   */
  public X509Certificate getSingleCertificate()
  {
    return singleCertificate;
  }

  /**
   * Holt die Zertifikatsliste.
   * 
   * @return X509Certificate[]
   */
  public X509Certificate[] getCertificates()
  {
    return certificates;
  }

}
