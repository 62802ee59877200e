/*
 * Maps the certificate XML reply. The element id fills uid, and body fills certFile, which
 * KVCertificate parses.
 */
package com.dalmeto.kvc.certificate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "certificate")
public class CertData
{
  @XmlElement(name = "id")
  public String uid;

  public String email;

  public String validFrom;

  public String validTo;

  @XmlElement(name = "body")
  public String certFile;

}
