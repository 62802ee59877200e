package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell für das RequestType XML-Tag innerhalb einer ApplyTo Response.
 */
@XmlRootElement
public class ReRequestType {
    /**
     * Stores the request type text; nothing here checks its value.
     */
    @XmlValue
    public String type;
}
