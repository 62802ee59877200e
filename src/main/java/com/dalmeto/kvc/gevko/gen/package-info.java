/**
 * Puts every element of the package in the tHENA schema namespace with qualified element form, and
 * binds that namespace and both XML Schema namespaces to the default prefix.
 */
@XmlSchema(xmlns = {@XmlNs(namespaceURI = "http://www.w3.org/2001/XMLSchema-instance", prefix = ""),
        @XmlNs(namespaceURI = "http://www.w3.org/2001/XMLSchema", prefix = ""),
        @XmlNs(namespaceURI = "http://gevko.de/tHENA/tHENA.xsd", prefix = "")}, elementFormDefault = XmlNsForm.QUALIFIED, namespace = "http://gevko.de/tHENA/tHENA.xsd")
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
