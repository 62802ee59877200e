package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell für das KeyIdentifier XML-Tag innerhalb einer ApplyTo Response.
 */
@XmlRootElement(name = "KeyIdentifier")
public class ReKeyIdentifier {
    /**
     * ValueType comes from the attribute and the identifier from the element text.
     */
    @XmlAttribute(name = "ValueType")
    public String valueType;

    @XmlValue
    public String identifier;
}
