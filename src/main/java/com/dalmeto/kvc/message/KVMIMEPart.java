/*
 * Wraps one MimeMultipart that callers fill part by part and then fetch; an add that fails prints
 * its stack trace and the part is left out.
 */
package com.dalmeto.kvc.message;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class KVMIMEPart {

	private MimeMultipart multipart;
	
	public KVMIMEPart() {
		multipart = new MimeMultipart();
	}
	
	public void addPart(MimeBodyPart body){
		try {
			multipart.addBodyPart(body);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}
	
	public MimeMultipart getMultipart() {
		return multipart;
	}

}
