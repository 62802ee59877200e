package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das X509IssuerSerial XML-Tag einer ApplyTo Response.
 */
@XmlRootElement
public class ReX509IssuerSerial {
    /**
     * Each child is optional to JAXB; a missing one leaves its field null.
     */
    @XmlElement(name = "X509IssuerName")
    public ReX509IssuerName issuerName;

    @XmlElement(name = "X509SerialNumber")
    public ReX509SerialNumber serialNumber;
}
