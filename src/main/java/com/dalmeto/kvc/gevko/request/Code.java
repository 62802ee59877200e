/*
 * JAXB mapping of a SOAP fault code, holding its Value text and an optional nested Subcode.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Code {
  @XmlElement(name = "Value")
  public Value value;
  @XmlElement(name = "Subcode")
  public Subcode subcode;
}
