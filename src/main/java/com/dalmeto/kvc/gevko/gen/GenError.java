/*
 * JAXB binding for an error element with Code and Message children. The setters carry the
 * annotations, so unmarshalling fills the fields through them, and a missing child leaves its
 * field null.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Ein Fehler aus der Antwort: Code und Meldung.
 */
@XmlRootElement(name = "Error")
@XmlType(propOrder = { "code", "message" })
public class GenError {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	@XmlElement(name = "Code")
	public void setCode(final String pCode) {
		code = pCode;
	}

	public String getMessage() {
		return message;
	}

	@XmlElement(name = "Message")
	public void setMessage(final String pMessage) {
		message = pMessage;
	}
}
