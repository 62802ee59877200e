package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das X509Data XML-Tag einer ApplyTo Response.
 */
@XmlRootElement
public class ReX509Data {
    /**
     * Only X509IssuerSerial is mapped; any other X509Data children are ignored.
     */
    @XmlElement(name = "X509IssuerSerial")
    public ReX509IssuerSerial issuerSerial;
}
