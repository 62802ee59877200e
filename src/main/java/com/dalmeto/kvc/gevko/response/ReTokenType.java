package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell für das RequestedTokenType XML-Tag innerhalb einer ApplyTo Response.
 */
@XmlRootElement
public class ReTokenType {
    /**
     * Stores the RequestedTokenType text; nothing here checks its value.
     */
    @XmlValue
    public String type;
}
