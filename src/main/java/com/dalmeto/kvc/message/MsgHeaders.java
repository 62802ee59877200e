package com.dalmeto.kvc.message;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Java-Objekt fuer alle Kopfzeilen-Daten der Nachrichten.
 * Die XML-Daten aller Header werden in ein Java-Objekt uebersetzt.
 * Die Instanz dieser Klasse speichert dann alle Nachrichten-Daten in
 * einer Liste und ermoeglicht die Suche nach bestimmten Kriterien.
 */

@XmlRootElement(name = "headers")
public class MsgHeaders {
	
	/**
	 * JAXB needs the public no-argument constructor.
	 */
	public MsgHeaders(){
	}
	
	/**
	 * Each <header> element becomes one entry, in document order.
	 */
	@XmlElement(name= "header")
	public List<MsgHeader> headers = new ArrayList<MsgHeader>();
	
	/**
	 * Gibt alle Nachrichten-Header zu einem gewaehlten Betreff-String zurueck.
	 * @param subject
	 * @return
	 */
	public List<MsgHeader> getHeaderForSubject(String subject){
		// The match is exact and case-sensitive. Every stored header must have a subject, because
		// that field is dereferenced.
		List<MsgHeader> subjectHeader = new ArrayList<MsgHeader>();
		for(int i=0; i<this.headers.size(); i++){
			MsgHeader currentHeader = this.headers.get(i);
			if(currentHeader.subject.equals(subject)){
				subjectHeader.add(currentHeader);
			}
		}
		return subjectHeader;
	}
	
	/**
	 * Gibt alle Nachrichten-Header zu einem Sender zurueck.
	 * @param sender
	 * @return
	 */
	public List<MsgHeader> getHeaderForSender(String sender){
		List<MsgHeader> senderHeader = new ArrayList<MsgHeader>();
		for(int i=0; i<this.headers.size(); i++){
			MsgHeader currentHeader = this.headers.get(i);
			// The sender is compared as the whole raw string, not as a parsed address. Every
			// stored header needs a non-null from.
			if(currentHeader.from.equals(sender)){
				senderHeader.add(currentHeader);
			}
		}
		return senderHeader;
	}
	
	/**
	 * Gibt alle Nachrichten-Header zu einem Empfaenger-String zurueck.
	 * @param dest
	 * @return
	 */
	public List<MsgHeader> getHeaderForDestination(String dest){
		List<MsgHeader> destinationHeader = new ArrayList<MsgHeader>();
		for(int i=0; i<this.headers.size(); i++){
			MsgHeader currentHeader = this.headers.get(i);
			// Every stored header needs a non-null to, which is compared as the whole string.
			if(currentHeader.to.equals(dest)){
				destinationHeader.add(currentHeader);
			}
		}
		return destinationHeader;
	}

	/**
	 * Gibt den ersten Nachrichten-Header zu einer Message-Id zurueck.
	 * @param msgid
	 * @return
	 */
	public MsgHeader getHeaderForId(String msgid){
		// Returns null when nothing matches. If ids repeat, the first entry in list order wins.
		MsgHeader idHeader = null;
		for(int i=0; i<this.headers.size(); i++){
			MsgHeader currentHeader = this.headers.get(i);
			if(currentHeader.msgId.equals(msgid)){
				idHeader = currentHeader;
				break;
			}
		}
		return idHeader;
	}

	/**
	 * Erstellt eine Liste aller im Postfach vorhandener Betreff-Daten.
	 * @return
	 */
	public List<String> getSubjects(){
		// The set removes duplicates, so the order of the returned list is not defined.
		Set<String> subjectSet = new HashSet<String>();
		for(MsgHeader header : this.headers){
			subjectSet.add(header.subject);
		}
		List<String> subjects = new ArrayList<String>(subjectSet);
		return subjects;
	}
	
	/**
	 * Erstellt eine Liste aller im Postfach vorhandener Sender-Adressen.
	 * @return
	 */
	public List<String> getSenders(){
		Set<String> senderSet = new HashSet<String>();
		for(MsgHeader header : this.headers){
			senderSet.add(header.from);
		}
		List<String> senders = new ArrayList<String>(senderSet);
		return senders;
	}
	
	/**
	 * Erstellt eine Liste aller im Postfach vorhandener Empfaenger-Adressen.
	 * @return
	 */
	public List<String> getDestinations(){
		Set<String> destinationSet = new HashSet<String>();
		for(MsgHeader header : this.headers){
			destinationSet.add(header.to);
		}
		List<String> destinations = new ArrayList<String>(destinationSet);
		return destinations;
	}
	
	/**
	 * Ermittelt eine aktuelle Message-Id zu einer originalen
	 * Message-Id, im Normalfall bei MDN Nachrichten notwendig.
	 * @param originalMessageId
	 * @return
	 */
	public String getMessageIdForMdn(String originalMessageId){
		// Returns the id of the first message whose in-reply-to equals the given id, or null.
		// Headers without in-reply-to are passed over.
		for (int i=0; i<this.headers.size(); i++){
			System.out.println(this.headers.get(i).originalMessageId);
			System.out.println("----------------");
			if(this.headers.get(i).originalMessageId != null && this.headers.get(i).originalMessageId.equals(originalMessageId)){
				return this.headers.get(i).msgId;
			}
		}
		return null;
	}
	
	/**
	 * Erstellt eine Liste aller im Postfach vorhandener Message-Ids.
	 * @return
	 */
	public List<String> getMessageIds(){
		// Duplicate ids collapse into one, and the list order is not defined.
		Set<String> idSet = new HashSet<String>();
		for(MsgHeader header : this.headers){
			idSet.add(header.msgId);
		}
		List<String> ids = new ArrayList<String>(idSet);
		return ids;
	}
}
