/*
 * Wraps the list of GenError items that responses and attachments carry, each marshalled as a
 * repeated Error element under Errors.
 */
package com.dalmeto.kvc.gevko.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Errors")
public class GenErrors {

	private List<GenError> errors = new ArrayList<>();

	public List<GenError> getErrors() {
		return errors;
	}

	@XmlElement(name = "Error")
	public void setErrors(final List<GenError> pErrors) {
		errors = pErrors;
	}
}
