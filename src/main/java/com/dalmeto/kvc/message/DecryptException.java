package com.dalmeto.kvc.message;

/**
 * Fehler beim Entschlüsseln einer Nachricht oder beim Prüfen ihrer Signatur.
 */
public class DecryptException extends Exception {

	public DecryptException(String message) {
		super(message);
	}

	public DecryptException(String message, Throwable cause) {
		super(message, cause);
	}
}
