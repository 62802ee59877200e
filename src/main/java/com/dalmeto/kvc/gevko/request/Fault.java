/*
 * JAXB mapping of a SOAP fault with a Code and a Reason; getReason walks Reason, then Text, then
 * its string, and returns an empty Optional when any link is null.
 */
package com.dalmeto.kvc.gevko.request;

import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Fault {

  @XmlElement(name = "Code")
  public Code code;
  @XmlElement(name = "Reason")
  public Reason reason;

  public Optional<String> getReason() {
    if(reason != null && reason.value != null) {
      return Optional.ofNullable(reason.value.text);
    }
    return Optional.empty();
  }
}
