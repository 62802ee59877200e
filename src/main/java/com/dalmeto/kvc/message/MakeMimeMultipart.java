/*
 * Assembles one MimeMultipart for an outgoing message by appending body parts in call order: files
 * become attachments, and strings become text parts or parts with a given disposition. Each add
 * method creates a fresh MimeBodyPart and appends it only after all of its setup has succeeded.
 * When a step fails, the error is logged (test prints it instead) and that part is left out, while
 * parts added earlier remain.
 */
package com.dalmeto.kvc.message;

import java.io.File;
import java.io.IOException;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse ist fuer das Generieren von MimeMessages noetig.
 * Es werden multipart-Inhalte aus Nachrichtentext und Anhaengen erstellt.
 */

public class MakeMimeMultipart {
	protected static final Logger LOG = LoggerFactory.getLogger(MakeMimeMultipart.class);
	
	/**
	 * Shared by all add methods and returned as-is by getMulti, so parts added after that call
	 * still show up in the returned object.
	 */
	private MimeMultipart msg;
	
	public MakeMimeMultipart(){
		this.msg = new MimeMultipart();
	}

	public void addAttachment(File file){
		MimeBodyPart bodyPart = new MimeBodyPart();
		try {
			// attachFile takes the file's simple name as the part's filename and sets the
			// disposition to attachment.
			bodyPart.attachFile(file);
			msg.addBodyPart(bodyPart);
		} catch (IOException | MessagingException e) {
			LOG.error("Anhang konnte nicht zur Nachricht hinzugefügt werden. {}", e.getMessage());
		}
	}
	
	public void addAttachmentAndHeader(File file, String contentDescription){
		MimeBodyPart bodyPart = new MimeBodyPart();
	    try {
	      // The description goes into the Content-Description header, and attachFile leaves it
	      // untouched because it only sets data, filename and disposition.
	      bodyPart.setDescription(contentDescription);
	      bodyPart.attachFile(file);
	      msg.addBodyPart(bodyPart);
	    } catch (MessagingException | IOException e) {
	    	LOG.error("Anhang konnte nicht zur Nachricht hinzugefügt werden. {}", e.getMessage());
	    }
	}
	
	public void addAttachment(String path){
		MimeBodyPart bodyPart = new MimeBodyPart();
		try {
			// Same as the File variant, with the path string naming the file to attach.
			bodyPart.attachFile(path);
			msg.addBodyPart(bodyPart);
		} catch (IOException | MessagingException e) {
			LOG.error("Anhang konnte nicht zur Nachricht hinzugefügt werden. {}", e.getMessage());
		}
	}
	
	public void addMessage(String text){
		MimeBodyPart bodyPart = new MimeBodyPart();
		try{
			// Produces a text/plain part that declares UTF-8.
			bodyPart.setText(text, "UTF-8");
			msg.addBodyPart(bodyPart);
		}catch(MessagingException e){
			LOG.error("Text konnte nicht zur Nachricht hinzugefügt werden. {}", e.getMessage());
		}
	}
	
	public void addMessageXml(String text, String charset){
		MimeBodyPart bodyPart = new MimeBodyPart();
		try{
			// Also produces a text/plain part, but with the caller's charset, for example
			// ISO-8859-1.
			bodyPart.setText(text, charset);
			msg.addBodyPart(bodyPart);
		}catch(MessagingException e){
			LOG.error("Text konnte nicht zur Nachricht hinzugefügt werden. {}", e.getMessage());
		}
	}

	public void addRequestXmlEncoded(String request, String disposition){
		MimeBodyPart bodyPart = new MimeBodyPart();
		try{
			bodyPart.setDisposition(disposition);
			// Without a charset argument, JavaMail chooses one from the text itself; the
			// disposition set above stays in place.
			bodyPart.setText(request);
			msg.addBodyPart(bodyPart);
			
		}catch(MessagingException e){
			LOG.error("Text konnte nicht zur Nachricht hinzugefügt werden. {}", e.getMessage());
		}
	}
	
	/**
	 * Transfer encoding and content type are set explicitly after attaching, because attachFile
	 * resets both. Errors are printed to stderr, unlike the logged errors elsewhere.
	 */
	public void test(File request){
		MimeBodyPart bodyPart = new MimeBodyPart();
		try{
			bodyPart.attachFile(request);
			bodyPart.setHeader("Content-Transfer-Encoding", "base64");
			bodyPart.setHeader("Content-Type", "application/octet-stream");
			msg.addBodyPart(bodyPart);
			
		}catch(MessagingException|IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Gibt das MimeMultipart-Objekt zurueck.
	 * @return content 
	 */
	public MimeMultipart getMulti() {
		// Returns the live object, not a copy.
		return msg;
	}

	
}
