/*
 * Nested SOAP fault subcode holding one Value element.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Subcode {
  @XmlElement(name = "Value")
  public Value value;
}
