package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell für die AppliesTo Response.
 * Verweis auf die endpointReference
 */
@XmlRootElement(name = "AppliesTo")
public class ReAppliesTo{
    /**
     * The child must be in the WS-Addressing namespace; otherwise it is skipped and this stays
     * null.
     */
    @XmlElement(name = "EndpointReference", namespace = "http://www.w3.org/2005/08/addressing")
    public ReEndpointReference endpointReference;
}
