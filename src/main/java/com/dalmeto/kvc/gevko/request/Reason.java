/*
 * Fault reason holding one Text child, which Fault.getReason reads.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Reason {
  @XmlElement(name = "Text")
  public Text value;
}
