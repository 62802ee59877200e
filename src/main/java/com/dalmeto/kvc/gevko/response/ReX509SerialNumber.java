package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell fuer das X509SerialNumber XML-Tag einer ApplyTo Response.
 */
@XmlRootElement
public class ReX509SerialNumber {
    /**
     * The serial number is kept as text, so large values need no numeric range.
     */
    @XmlValue
    public String issuerSerial;
}
