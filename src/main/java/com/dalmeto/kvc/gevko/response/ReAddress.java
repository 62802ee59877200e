package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell fueer das Address XML-Tag einer ApplyTo Response.
 */
@XmlRootElement(name = "Address")
public class ReAddress {
    /**
     * Only the text content is mapped; any attributes on Address are ignored.
     */
    @XmlValue
    public String address;
}
