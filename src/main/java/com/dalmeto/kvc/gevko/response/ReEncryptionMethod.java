package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell für die EncryptionMethod Response.
 * Enthält den verwendeten Algorithmus
 */
@XmlRootElement(name = "EncryptionMethod")
public class ReEncryptionMethod {
    /**
     * Stays null when the Algorithm attribute is absent.
     */
    @XmlAttribute(name = "Algorithm")
    public String algorithm;
}
