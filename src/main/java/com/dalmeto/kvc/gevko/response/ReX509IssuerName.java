/*
 * JAXB model holding the text of an X509IssuerName element.
 */
package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class ReX509IssuerName {
    @XmlValue
    public String issuerName;
}
