package com.dalmeto.kvc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Diese Klasse enthält eine Liste aller Status-Einträge eines Eingangsdokuments.
 */
@XmlRootElement
public class StatusEntries {

	/**
	 * Liste mit Statuseinträgen
	 */
	@XmlElement(name = "status-entry")
	public List<StatusEntry> statusEntries = new ArrayList<>();
}
