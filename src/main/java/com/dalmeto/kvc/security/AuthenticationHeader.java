/*
 * Builds the value of an HTTP Basic Authorization header from the username and password stored at
 * construction.
 */
package com.dalmeto.kvc.security;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class AuthenticationHeader {
	
	private String username;
	private String password;
	
	public AuthenticationHeader(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	/**
	 * Erstellt einen Basic Authentication mit Stringparametern username und password.
	 *
	 * @return Basic Auth Header
	 */
	public String makeBasicHeader() {
		// For "user" and "pw" this gives "user:pw", encoded to "Basic dXNlcjpwdw==".
		String usernameAndPassword = this.username + ":" + this.password;
		byte[] authorizationBytes;
		try {
			authorizationBytes = usernameAndPassword.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every JVM must support, so this rethrow as an unchecked exception
			// is not reached in practice.
			throw new RuntimeException("Fehler beim Kodieren des Basic-Auth-Headers.", e);
		}
		return "Basic " + Base64.encodeBase64String(authorizationBytes);
	}
}
