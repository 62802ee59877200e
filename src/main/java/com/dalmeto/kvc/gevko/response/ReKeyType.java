package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell für das KeyType XML-Tag innerhalb einer ApplyTo Response.
 */
@XmlRootElement
public class ReKeyType {
    /**
     * Receives the element text unchanged; nothing checks it against allowed values.
     */
    @XmlValue
    public String type;
}
