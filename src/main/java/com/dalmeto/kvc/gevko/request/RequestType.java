/*
 * Supplies the fixed WS-Trust Issue request-type URI as this element's text.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class RequestType {
  @XmlValue
  private String type;

  public RequestType() {
    type = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue";
  }
}
