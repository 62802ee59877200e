package com.dalmeto.kvc;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Diese Klasse enthält die Liste der Konten, die eine Kontosuche liefert.
 */
@XmlRootElement(name = "accounts")
public class Accounts {

	/**
	 * Liste der gefundenen Konten
	 */
	@XmlElement(name = "account")
	public List<Account> accounts = new ArrayList<>();

	/**
	 * Liefert die Uids aller Konten in der Reihenfolge der Liste.
	 *
	 * @return Uids der Konten
	 */
	public String[] getUids() {
		String[] uids = new String[accounts.size()];
		for (int i = 0; i < accounts.size(); i++) {
			uids[i] = accounts.get(i).id;
		}
		return uids;
	}
}
