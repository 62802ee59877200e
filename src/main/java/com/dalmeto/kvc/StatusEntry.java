package com.dalmeto.kvc;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Diese Klasse enthält einen einzelnen Status-Eintrag eines Eingangsdokuments.
 */
@XmlRootElement
public class StatusEntry {

	/**
	 * Gibt an, was für ein Statuseintrag es ist.
	 * Wird als Wert des XML-Elements gespeichert.
	 */
	@XmlValue
	public String state;

	/**
	 * Gibt an, wann der Statuseintrag erstellt wurde.
	 * Wird als XML-Attribut mit dem Namen 'date' gespeichert.
	 */
	@XmlAttribute(name = "date")
	public String date;

	/**
	 * XML-Attribut 'status'.
	 */
	@XmlAttribute(name = "status")
	public String status;
}
