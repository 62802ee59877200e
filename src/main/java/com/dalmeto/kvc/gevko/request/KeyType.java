/*
 * Supplies the fixed WS-Trust Bearer key-type URI as this element's text.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class KeyType {
  @XmlValue
  private String type;

  public KeyType() {
    type = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer";
  }
}
