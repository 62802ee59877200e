package com.dalmeto.kvc.message;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Die Klasse extrahiert aus einer MIME Nachricht alle relevanten Daten.
 * Zunaechst werden die Kopfzeilen ausgewertet und in zwei Klassen
 * (MIMEStandardHeader und MIMEKVHeader) aufgeteilt. Danach werden
 * Nachrichtentext und Anhaenge ermittelt.
 */
public class KVMIMEContent {

	protected static Logger LOG = LoggerFactory.getLogger(KVMIMEContent.class);
	
	private MIMEKVHeader kvHeader;
	private MIMEStandardHeader standardHeader;
	
	private String messageText;
	private MimeMessage mime;
	private List<MIMEAttachment> attachments;
	// Zaehlt die Teile ohne Namen, die als Anhang gelten, damit jeder einen eigenen Dateinamen bekommt.
	private int unnamedParts;
	
	/**
	 * Parsing happens here, headers first and then attachments. Errors are only logged, so the
	 * getters may return null and getAttachments() may return an empty list.
	 */
	public KVMIMEContent(MimeMessage msg){
		this.mime = msg;
		this.attachments = new ArrayList<MIMEAttachment>();
		extractContent();
	}
	
	private void extractContent(){
		extractHeader();
		try {
			// If extraction throws, the empty list from the constructor stays in place and any
			// parts found so far are dropped.
			attachments = extractAttachments();
		} catch (MessagingException | IOException e) {
			LOG.error("Anhang wurde nicht korrekt extrahiert. {}", e.getMessage());
		} 
	}
	
	/**
	 * Schreibt den Inhalt eines Anhangs in eine Datei. Fehler beim Schreiben
	 * werden nur geloggt; die Datei wird in jedem Fall zurueckgegeben.
	 * @param savePath Pfad, unter dem der Anhang gespeichert werden soll.
	 * @return die erzeugte Datei
	 */
	public File makeFile(InputStream inStream, String filename, String savePath){
		// savePath is concatenated as is, so it needs a trailing separator. For example,
		// "/data/in/" + "a.pdf" gives "/data/in/a.pdf", while "/data/in" would give
		// "/data/ina.pdf".
		File file = new File(savePath+filename);
		try (InputStream in = inStream) {
			// A filename that normalizes outside the save directory is not written, but the File
			// is still returned. That file may then not exist.
			if (isInsideSaveDir(file, savePath)) {
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} else {
				LOG.error("Ungueltiger Dateiname fuer Anhang: {}", filename);
			}
		} catch (IOException e) {
			LOG.error("IO Fehler beim Datei erstellen. {}", e.getMessage());
		}
		return file;
	}
	
	private static boolean isInsideSaveDir(File file, String savePath){
		// Appending "_" and taking the parent yields the directory savePath denotes. "/data/in/"
		// becomes "/data/in" and "/data/in" becomes "/data".
		Path dir = new File(savePath + "_").getAbsoluteFile().toPath().normalize().getParent();
		Path target = file.getAbsoluteFile().toPath().normalize();
		// A target equal to the directory itself, as with an empty filename, is rejected.
		return dir != null && target.startsWith(dir) && !target.equals(dir);
	}
	
	/**
	 * Macht File-Objekte aus InputStreams.
	 * @param savePath Pfad, unter dem der Anhang gespeichert werden soll.
	 * @return die erzeugten Dateien
	 */
	public List<File> makeFiles(String savePath){
		List<File> attachFiles = new ArrayList<File>();
		for(int i=0; i < this.attachments.size(); i++){
			MIMEAttachment mAtt = this.attachments.get(i);
			File file = makeFile(mAtt.inputStream, mAtt.filename, savePath);
			attachFiles.add(file);
		}
		return attachFiles;
	}
	
	/**
	 * Uebersetzt ein multipart Objekt aus dem MimeMessage-Objekt,
	 * extrahiert alle Anhaenge und
	 * gibt diese als InputStreams zurueck.
	 * @return die gefundenen Anhaenge
	 */
	private List<MIMEAttachment> extractAttachments() throws 
	MessagingException, IOException{
		List<MIMEAttachment> attachments = new ArrayList<MIMEAttachment>();
		// Only a multipart top-level body is searched. A single-part message yields no
		// attachments, and messageText stays null.
		Object msgContent = mime.getContent();
		if(msgContent instanceof Multipart){
			Multipart multipart = (Multipart) msgContent;
			for(int i=0; i<multipart.getCount(); i++){
				BodyPart bodyPart = multipart.getBodyPart(i);
				attachments.addAll(extractAttachments(bodyPart));
			}
		}
		return attachments;
	}
	
	/**
	 * Besides collecting attachments, this sets messageText as a side effect. A later matching
	 * text part overwrites an earlier one.
	 */
	private List<MIMEAttachment> extractAttachments(BodyPart part) throws IOException, MessagingException{
		List<MIMEAttachment> attachments = new ArrayList<MIMEAttachment>();
		Object bodyContent = part.getContent();
		if(bodyContent instanceof String || bodyContent instanceof InputStream){
			
			MIMEAttachment att;
			String disposition = part.getDisposition();
			boolean gotFileName = false;
			boolean isSignature = false;
			Enumeration<Header> header = part.getAllHeaders();
			List<Header> headlines = new ArrayList<Header>();
			while(header.hasMoreElements()){
				headlines.add(header.nextElement());
			}
			
			String filename = part.getFileName();
			if(filename != null && !filename.isEmpty()){
				gotFileName = true;
				// The case-sensitive name "smime.p7s" marks the signature part, which is never
				// returned as an attachment.
				if(filename.equals("smime.p7s")){
					isSignature = true;
				}
			}

			// alle Anhaenge bearbeiten, ausser Signatur
			if(!isSignature){
				// A part with no disposition and no filename whose content is a String is treated
				// as message text.
				if(disposition == null && !gotFileName){
					// Teil ohne Namen, dessen Inhalt kein String ist, wird als Anhang behandelt:
					// der erste heisst "test.txt", weitere "test2.txt", "test3.txt" ...
					if(!(bodyContent instanceof String)){
						try {
							unnamedParts++;
							att = new MIMEAttachment(part.getInputStream(), unnamedParts == 1 ? "test.txt" : "test" + unnamedParts + ".txt");
							attachments.add(att);
						} catch (IOException | MessagingException e) {
							LOG.error("Fehler beim Laden des Anhangs. {}", e.getMessage());
						}										
					}else{
						// String-Inhalt ist Nachrichtentext
						messageText = (String) bodyContent;
					}
				}else{
					// MIME-Anhang mit Namen
					try {
						// A part with a disposition but no filename gets a null name here.
						// makeFile then writes to savePath + "null".
						att = new MIMEAttachment(part.getInputStream(), part.getFileName());
						attachments.add(att);
					} catch (IOException | MessagingException e) {
						LOG.error("Fehler beim Laden des Anhangs. {}", e.getMessage());
					}
				}
			}
		}
		// multipart rekursiv untersuchen
		if(bodyContent instanceof Multipart){
			Multipart multipart = (Multipart) bodyContent;
			for(int i=0; i<multipart.getCount(); i++){
				BodyPart bodyPart = multipart.getBodyPart(i);
				attachments.addAll(extractAttachments(bodyPart));
			}
		}
		return attachments;
	}
	
	private void extractHeader(){
		String[] sendersystem;
		String[] dienstkennung;
		try {
			String subject = mime.getSubject();
			Address[] from = mime.getFrom();
			Address[] to = mime.getRecipients(Message.RecipientType.TO);
			Address[] cc = mime.getRecipients(Message.RecipientType.CC);
			Address[] bcc = mime.getRecipients(Message.RecipientType.BCC);
			standardHeader = new MIMEStandardHeader(subject, from, to, cc, bcc);
			
			sendersystem = mime.getHeader("X-KVC-Sendersystem");
			dienstkennung = mime.getHeader("X-KVC-Dienstkennung");
			// Both X-KVC headers must be present, and only the first value of each is used. A
			// missing one is logged below and leaves kvHeader null.
			if (sendersystem == null || dienstkennung == null) {
				throw new MessagingException("X-KVC-Sendersystem oder X-KVC-Dienstkennung fehlt.");
			}
			kvHeader = new MIMEKVHeader(dienstkennung[0], sendersystem[0]);
		} catch (MessagingException e) {
			// After this, standardHeader and kvHeader may still be null.
			LOG.error("Header konnten nicht vollständig extrahiert werden. {}", e.getMessage());
		}
	}

	public MIMEKVHeader getKvHeader() {
		return kvHeader;
	}
	
	public MIMEStandardHeader getStandardHeader() {
		return standardHeader;
	}
	
	public String getMessageText() {
		return messageText;
	}

	public List<MIMEAttachment> getAttachments() {
		return attachments;
	}

	public MimeMessage getMimeMessage() {
		return mime;
	}
}
