/*
 * Wraps a list of GenAttachment objects so that each one is marshalled as a repeated Attachment
 * child of an Attachments element.
 */
package com.dalmeto.kvc.gevko.gen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Attachments")
public class GenAttachments {

	private List<GenAttachment> attachments = new ArrayList<>();

	public List<GenAttachment> getAttachments() {
		return attachments;
	}

	@XmlElement(name = "Attachment")
	public void setAttachments(final List<GenAttachment> pAttachments) {
		attachments = pAttachments;
	}

	public void addAttachment(final GenAttachment attachment) {
		attachments.add(attachment);
	}

	/**
	 * Matches by equals, and GenAttachment has no equals of its own, so only the very same
	 * instance is removed.
	 */
	public void removeAttachment(final GenAttachment attachment) {
		attachments.remove(attachment);
	}
}
