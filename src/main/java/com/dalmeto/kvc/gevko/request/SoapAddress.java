/*
 * Sets the element text to the WS-Addressing anonymous address URI by default.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class SoapAddress {
    @XmlValue
    public String addr;

    public SoapAddress() {
      this.addr = "http://www.w3.org/2005/08/addressing/anonymous";
    }
}
