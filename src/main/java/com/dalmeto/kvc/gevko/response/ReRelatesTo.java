package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell für das RelatesTo XML-Tag innerhalb einer ApplyTo Response.
 */
@XmlRootElement
public class ReRelatesTo {
    /**
     * Text content only, kept as an unvalidated string.
     */
    @XmlValue
    public String id;
}
