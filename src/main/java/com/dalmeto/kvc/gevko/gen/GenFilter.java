/*
 * Wraps the Entries of a Filter element, which GenRequestFactory.addFilter marshals into a request
 * property.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Filter")
public class GenFilter {

	private GenEntries entries;

	public GenEntries getEntries() {
		return entries;
	}

	@XmlElement(name = "Entries")
	public void setEntries(final GenEntries pEntries) {
		entries = pEntries;
	}

	/**
	 * entries starts null, so this throws NullPointerException until setEntries has run.
	 */
	public void addEntry(final GenEntry entry) {
		entries.addEntry(entry);
	}


}
