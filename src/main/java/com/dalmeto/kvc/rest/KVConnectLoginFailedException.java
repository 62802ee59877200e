/*
 * Makes a failed KV-Connect login its own subtype of KVConnectRestException, so callers can catch
 * it separately while a general catch still applies; each constructor passes its arguments
 * straight to the parent.
 */
package com.dalmeto.kvc.rest;

import javax.ws.rs.core.Response;

/**
 * Thrown if the login to KV-Connect fails.
 */
public class KVConnectLoginFailedException extends KVConnectRestException {
	public KVConnectLoginFailedException() {
	}

	public KVConnectLoginFailedException(final String message) {
		super(message);
	}

	public KVConnectLoginFailedException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public KVConnectLoginFailedException(final Throwable cause) {
		super(cause);
	}

	public KVConnectLoginFailedException(final String message, final Throwable cause, final boolean enableSuppression,
	                                     final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * Delegates to the parent, which reads the Response body to build the message.
	 */
	public KVConnectLoginFailedException(final String message, final Response response) {
		super(message, response);
	}
}
