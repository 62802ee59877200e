package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das DigestMethod XML-Tag einer ApplyTo Response.
 */
@XmlRootElement(name = "DigestMethod")
public class ReDigestMethod {
    /**
     * This initial value remains when the parsed XML lacks the Algorithm attribute.
     */
    @XmlAttribute(name = "Algorithm")
    public String algorithm = "sdfsdfsdf";
}
