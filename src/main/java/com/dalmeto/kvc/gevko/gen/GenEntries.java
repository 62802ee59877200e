/*
 * Collects the GenEntry items of a filter. The list starts empty so addEntry works at once, and
 * each item is marshalled as a repeated Entry element.
 */
package com.dalmeto.kvc.gevko.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Entries")
public class GenEntries {

	private List<GenEntry> entries = new ArrayList<>();

	public List<GenEntry> getEntries() {
		return entries;
	}

	@XmlElement(name = "Entry")
	public void setEntries(final List<GenEntry> pEntries) {
		entries = pEntries;
	}

	public void addEntry(final GenEntry entry) {
		entries.add(entry);
	}
}
