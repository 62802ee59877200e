/*
 * Checked exception for errors from the KV-Connect REST calls; besides the standard Exception
 * constructors, one builds its message from a failed Response.
 */
package com.dalmeto.kvc.rest;

import javax.ws.rs.core.Response;

/**
 * Wraps an exception thrown from the KV-Connect Rest Interface.
 */
public class KVConnectRestException extends Exception {
	public KVConnectRestException() {
		super();
	}

	public KVConnectRestException(final String message) {
		super(message);
	}

	public KVConnectRestException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public KVConnectRestException(final Throwable cause) {
		super(cause);
	}

	public KVConnectRestException(final String message, final Throwable cause, final boolean enableSuppression,
	                              final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * Appends status and body to the message, e.g. status 401 and body "denied" give "<message>.
	 * Antwort-Code: 401. Antwort-Inhalt: denied"; reading consumes the entity, and the Response is
	 * neither kept nor set as the cause.
	 */
	public KVConnectRestException(final String message, final Response response) {
		super(message + String.format(". Antwort-Code: %d. Antwort-Inhalt: %s", response.getStatus(), response.readEntity(String.class)));
	}
}
