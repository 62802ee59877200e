/**
 * Binds every class in this package to the SOAP 1.2 envelope namespace. QUALIFIED makes nested
 * elements carry it too, so a server's Fault envelope unmarshals into TokenRequest. Elements of
 * other namespaces (WS-Addressing, WS-Security, WS-Trust) name their namespace themselves.
 */
@XmlSchema(namespace = "http://www.w3.org/2003/05/soap-envelope", elementFormDefault = XmlNsForm.QUALIFIED,
        xmlns = {@XmlNs(namespaceURI = "http://www.w3.org/2003/05/soap-envelope", prefix = "s"),
                @XmlNs(namespaceURI = "http://www.w3.org/2005/08/addressing", prefix = "a"),
                @XmlNs(namespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", prefix = "o"),
                @XmlNs(namespaceURI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd", prefix = "u"),
                @XmlNs(namespaceURI = "http://docs.oasis-open.org/ws-sx/ws-trust/200512", prefix = "trust"),
                @XmlNs(namespaceURI = "http://schemas.xmlsoap.org/ws/2004/09/policy", prefix = "wsp")})
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
