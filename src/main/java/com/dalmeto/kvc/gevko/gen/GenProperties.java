/*
 * Holds the name and value Property entries of a request, starting with an empty list;
 * GenRequestFactory appends the account data and the filter here in call order.
 */
package com.dalmeto.kvc.gevko.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Properties")
public class GenProperties {

	private List<GenProperty> properties = new ArrayList<>();

	public List<GenProperty> getProperties() {
		return properties;
	}

	@XmlElement(name = "Property")
	public void setProperties(final List<GenProperty> pProperties) {
		properties = pProperties;
	}

	public void addProperty(final GenProperty property) {
		properties.add(property);
	}

	public void removeProperty(final GenProperty property) {
		properties.remove(property);
	}
}
