/*
 * JAXB model of an EncryptionMethod element, binding its Algorithm attribute, a DigestMethod child
 * and any further children.
 */
package com.dalmeto.kvc.gevko.response;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das EncryptionMethod XML-Tag innerhalb einer ApplyTo Antwort.
 */
@XmlRootElement(name = "EncryptionMethod")
public class ReEnc {

    @XmlAttribute(name = "Algorithm")
    private String algorithm;

    @XmlElement(name = "DigestMethod")
    public ReDigestMethod digestMethod;

    /**
     * Collects child elements that no field maps; with lax, known ones become JAXB objects and
     * others stay DOM elements.
     */
    @XmlAnyElement(lax = true)
    private List<Object> anything;
}
