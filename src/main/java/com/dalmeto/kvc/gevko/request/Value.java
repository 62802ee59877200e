/*
 * Holds an element's text content, used by the fault Code and Subcode.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class Value {
  @XmlValue
  public String value;
}
