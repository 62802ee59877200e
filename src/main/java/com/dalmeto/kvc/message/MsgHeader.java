/*
 * Maps one header element of the XML header listing onto public fields that JAXB fills directly;
 * XmlElement binds the hyphenated element names to these fields.
 */
package com.dalmeto.kvc.message;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Repraesentiert die Kopfzeilen einer Nachricht als Java-Objekt.
 */

@XmlRootElement(name = "header")
public class MsgHeader {
	/**
	 * JAXB needs this no-argument constructor to create instances while unmarshalling.
	 */
	public MsgHeader(){
	}
	
	public String subject;
	public String to;
	public String from;
	public String date;
	@XmlElement(name = "message-id")
	public String msgId;
	@XmlElement(name = "x-kvc-sendersystem")
	public String xKvcSendersystem;
	@XmlElement(name = "x-kvc-dienstkennung")
	public String xKvcDienstkennung;
	@XmlElement(name = "in-reply-to")
	public String originalMessageId;
	
	/**
	 * Bound as a float, so a value such as 1.0 is read as a number rather than kept as text.
	 */
	@XmlElement(name = "mime-version")
	public float mimeVersion;
	@XmlElement(name = "content-type")
	public String contentType;
	@XmlElement(name = "content-disposition")
	public String contentDisposition;
	@XmlElement(name = "content-transfer-encoding")
	public String contenTransferEncoding;
}
