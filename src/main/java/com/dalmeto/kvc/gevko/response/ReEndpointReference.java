package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell für das EndpointReference XML-Tag innerhalb einer AppliesTo Response.
 */
@XmlRootElement(name = "EndpointReference", namespace = "http://www.w3.org/2005/08/addressing")
public class ReEndpointReference {

    /**
     * The child must be in the WS-Addressing namespace; otherwise this stays null.
     */
    @XmlElement(name = "Address", namespace = "http://www.w3.org/2005/08/addressing")
    public ReAddress address;
}
