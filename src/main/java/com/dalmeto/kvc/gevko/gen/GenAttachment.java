/*
 * Holds one Attachment element for JAXB. Each setter carries its element name, and propOrder fixes
 * the child order as AttachmentName, FileName, Link, ContentType, Creator, CreationTime, Errors.
 * GenMessageFactory fills only the name and the file name, so the other children stay null.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Attachment")
@XmlType(propOrder = { "attachmentName", "filename", "link", "contentType", "creator", "creationTime", "errors" })
public class GenAttachment {

	private String       attachmentName;
	private String       filename;
	private String       link;
	private String       contentType;
	private String       creator;
	private String       creationTime;
	private GenErrors    errors;

	public String getAttachmentName() {
		return attachmentName;
	}

	@XmlElement(name = "AttachmentName")
	public void setAttachmentName(final String pAttachmentName) {
		attachmentName = pAttachmentName;
	}

	public String getFilename() {
		return filename;
	}

	@XmlElement(name = "FileName")
	public void setFilename(final String pFilename) {
		filename = pFilename;
	}

	public String getCreationTime() {
		return creationTime;
	}

	// With nillable set, a null creation time is still written as an empty element marked xsi:nil,
	// while the other null properties are left out of the XML.
	@XmlElement(name = "CreationTime", nillable = true)
	public void setCreationTime(final String pCreationTime) {
		creationTime = pCreationTime;
	}

	public String getLink() {
		return link;
	}

	@XmlElement(name = "Link")
	public void setLink(final String pLink) {
		link = pLink;
	}

	public String getContentType() {
		return contentType;
	}

	@XmlElement(name = "ContentType")
	public void setContentType(final String pContentType) {
		contentType = pContentType;
	}

	public String getCreator() {
		return creator;
	}

	@XmlElement(name = "Creator")
	public void setCreator(final String pCreator) {
		creator = pCreator;
	}

	public GenErrors getErrors() {
		return errors;
	}

	// Errors nests a GenErrors list, so an attachment can carry its own error entries.
	@XmlElement(name = "Errors")
	public void setErrors(final GenErrors pErrors) {
		errors = pErrors;
	}
}
