package com.dalmeto.kvc;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Diese Klasse enthält die Kontodaten eines Benutzers.
 */
@XmlRootElement
public class Account {
	
	/**
	 * Uid des Kontos
	 */
	@XmlAttribute(name = "uid")
	public String id;

	/**
	 * Email-Adresse
	 */
	public String email;

	/**
	 * Datum der letzten Passwortänderung
	 */
	public String passwordLastChange;

	/**
	 * Gibt an, ob das Passwort gewechselt werden muss.
	 */
	public boolean passwordChangeNeeded;
}
