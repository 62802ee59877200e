/*
 * Maps the XML reply to a CSR status query, read through its fields. MakePersonalCertificate looks
 * only at the first entry of statusEntries.
 */
package com.dalmeto.kvc.certificate;

import com.dalmeto.kvc.StatusEntries;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "csr-status")
@XmlAccessorType(XmlAccessType.FIELD)
public class CSRStatus
{

  @XmlElement(name = "account")
  public String account;

  @XmlElement(name = "status-entries")
  public StatusEntries statusEntries;

}
