/*
 * Defines the JAXB binding for one Name/Value pair of a request. propOrder writes Name before
 * Value, and because the element names sit on the setters, JAXB binds each getter/setter pair as
 * one property.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Eine Eigenschaft der Anfrage: Name und Wert.
 */
@XmlRootElement(name = "Property")
@XmlType(propOrder = { "name", "value" })
public class GenProperty {

	private String name;
	private String value;

	// JAXB needs this no-argument constructor to create the object before it fills in Name and
	// Value while unmarshalling.
	public GenProperty() {
	}

	public GenProperty(final String pName, final String pValue) {
		name = pName;
		value = pValue;
	}

	public String getName() {
		return name;
	}

	@XmlElement(name = "Name")
	public void setName(final String pName) {
		name = pName;
	}

	public String getValue() {
		return value;
	}

	@XmlElement(name = "Value")
	public void setValue(final String pValue) {
		value = pValue;
	}
}
