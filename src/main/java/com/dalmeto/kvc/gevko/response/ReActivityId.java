/*
 * JAXB model of the ActivityId element: the CorrelationId attribute and the element's text are
 * bound to two public fields.
 */
package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell fuer das ActivityId XML-Tag.
 */
@Deprecated
@XmlRootElement(name = "ActivityId")
public class ReActivityId {
    @XmlAttribute(name = "CorrelationId")
    public String corrId;

    @XmlValue
    public String id;
}
