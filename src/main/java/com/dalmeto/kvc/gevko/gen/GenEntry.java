/*
 * Defines the JAXB binding for one Key/Value pair of a filter. propOrder writes Key before Value,
 * and because the element names sit on the setters, JAXB reads and writes through the
 * getter/setter pairs.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ein Eintrag eines Filters: Schlüssel und Wert.
 */
@XmlRootElement(name = "Entry")
@XmlType(propOrder = { "key", "value" })
public class GenEntry {

	private String key;
	private String value;

	// JAXB needs this no-argument constructor to create the object before it sets Key and Value
	// while unmarshalling.
	public GenEntry() {
	}

	public GenEntry(final String pKey, final String pValue) {
		key = pKey;
		value = pValue;
	}

	public String getKey() {
		return key;
	}

	@XmlElement(name = "Key")
	public void setKey(final String pKey) {
		key = pKey;
	}

	public String getValue() {
		return value;
	}

	@XmlElement(name = "Value")
	public void setValue(final String pValue) {
		value = pValue;
	}
}
