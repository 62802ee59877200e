/*
 * Maps a Response element with its reference id, success flag, returned attachments and errors, in
 * that propOrder.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Response")
@XmlType(propOrder = { "referenceId", "succeeded", "attachments", "errors" })
public class GenResponse {

	private String          referenceId;
	// A Boolean rather than boolean, so a missing Succeeded element stays null instead of reading
	// as false, and callers must check for null.
	private Boolean         succeeded;
	private GenAttachments  attachments;
	// Errors reuses GenErrors, the same wrapper that attachments use.
	private GenErrors       errors;

	public Boolean getSucceeded() {
		return succeeded;
	}

	@XmlElement(name = "Succeeded")
	public void setSucceeded(final Boolean pSucceeded) {
		succeeded = pSucceeded;
	}

	public GenAttachments getAttachments() {
		return attachments;
	}

	@XmlElement(name = "Attachments")
	public void setAttachments(final GenAttachments pAttachments) {
		attachments = pAttachments;
	}

	public String getReferenceId() {
		return referenceId;
	}

	@XmlElement(name = "ReferenceId")
	public void setReferenceId(final String pReferenceId) {
		referenceId = pReferenceId;
	}

	public GenErrors getErrors() {
		return errors;
	}

	@XmlElement(name = "Errors")
	public void setErrors(final GenErrors pErrors) {
		errors = pErrors;
	}
}
