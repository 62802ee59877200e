/*
 * Wraps two JAX-RS clients: one built with the caller's SSLContext and aimed at the given server
 * URL, used for mail, account, certificate, CSR and server-version requests that send the stored
 * username and password, and one built with the JVM default SSLContext and aimed at Config's Impf
 * pass server URL, used for token, Impfpass, Einwilligung and PKI requests that send a token
 * instead. Each public request method appends a path to the matching base target and delegates to
 * a newly created handler object, returning its Response. Both clients are built once in the
 * constructor; setServerUrl re-points only the first, and changePassword can replace the stored
 * password used by all later credentialed calls.
 */
package com.dalmeto.kvc.rest;

import com.dalmeto.kvc.LoggingFilter;
import com.dalmeto.kvc.gevko.request.Config;
import com.dalmeto.kvc.gevko.response.BasicTokenResponse;

import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RESTClient {
	
	/**
	 * Base URL of the credentialed client; setServerUrl replaces it together with baseTarget.
	 */
	private String serverUrl;
	private Client client;
	/**
	 * Separate client for the Impf pass server and the WS-Trust endpoint, built on the default
	 * SSLContext rather than sslContext.
	 */
	private Client impfClient;
	private SSLContext sslContext;
	
	/**
	 * Root for every credentialed request path; each method derives a new target from it with
	 * path(), which leaves this target unchanged.
	 */
	private WebTarget baseTarget = null;
	/**
	 * Root for the Impf pass paths; stays null if startImpfdocClient cannot obtain the default
	 * SSLContext.
	 */
	private WebTarget impfTarget = null;
	
	private LoggingFilter requestLoggingFilter;
    private BasicTokenResponse tokenResponse = null;
	
	private String userName;
	/**
	 * Not final: changePassword overwrites it after a successful change.
	 */
	private String password;

	/**
	 * Named after LoggingFilter rather than this class, so request logging is switched on through
	 * the logging configuration for that name.
	 */
	private static final Logger REQUEST_LOGGER = LoggerFactory.getLogger(LoggingFilter.class.getName());
	
	public RESTClient(String url, SSLContext context, String userName, String password) {
		this.serverUrl = url;
		this.sslContext = context;
		this.userName = userName;
		this.password = password;
		
		// Must run before startClient and startImpfdocClient, which register the filter only if it is
		// already set. Turning on debug later does not affect clients that are already built.
		if(REQUEST_LOGGER.isDebugEnabled()){
			requestLoggingFilter = new LoggingFilter(REQUEST_LOGGER, true);
		}
		
		// Both clients are built here, so any request method can be called as soon as construction
		// returns.
		startClient(userName, password);
		startImpfdocClient();
	}
	
	private void startClient(String userName, String password) {
		// The SSLContext passed to the constructor applies only to this client and everything
		// reached through baseTarget.
		this.client = ClientBuilder.newBuilder().sslContext(sslContext).build();
		
		if(requestLoggingFilter != null){
			client.register(requestLoggingFilter);
		}

		this.baseTarget = client.target(serverUrl);
		
	}
	
	private void startImpfdocClient() {
		try {
			// If no default context exists, the exception is caught, and impfClient and impfTarget
			// remain null.
			SSLContext impfContext = SSLContext.getDefault();
			this.impfClient = ClientBuilder.newBuilder().sslContext(impfContext).build();

			if(requestLoggingFilter != null){
				impfClient.register(requestLoggingFilter);
			}
			this.impfTarget = impfClient.target(Config.getImpfPassServerUrl());
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	public Response sendMail(String smime) {
		HandlerMail hMail = new HandlerMail();
		
		WebTarget mailTarget = baseTarget.path("mails");
				
		Response response = hMail.sendMail(mailTarget, userName, password, smime);
		
		return response;
	}
	
	public Response getMails(String uid) {
		HandlerMail hMail = new HandlerMail();
		
		// uid is inserted as given, e.g. uid "u1" gives accounts/u1/mails below the server URL.
		WebTarget mailTarget = baseTarget.path("accounts/" + uid + "/mails");		
		Response response = hMail.getMails(mailTarget, userName, password);
		
		return response;
	}
	
	public Response getMailById(String uid, String msgId) {
		HandlerMail hMail = new HandlerMail();
		
		WebTarget mailTarget = baseTarget.path("accounts/" + uid + "/mails/" + msgId);		
		Response response = hMail.getMailById(mailTarget, userName, password);
		
		return response;
	}
	
	public Response deleteMail(String uid, String msgId) {
		HandlerMail hMail = new HandlerMail();
		
		WebTarget mailTarget = baseTarget.path("accounts/" + uid + "/mails/" + msgId);	
		Response response = hMail.deleteMail(mailTarget, userName, password);
		
		return response;
	}
	
	public Response getAllHeaders(String uid) {
		HandlerMail hMail = new HandlerMail();
		
		WebTarget mailTarget = baseTarget.path("accounts/" + uid + "/headers");		
		Response response = hMail.getHeaders(mailTarget, userName, password);
		
		return response;
	}
	
	public Response getShortHeaders(String uid) {
		HandlerMail hMail = new HandlerMail();
		
		// Same handler call as getAllHeaders; only the literal "(short)" suffix on the path
		// selects the shorter header set.
		WebTarget mailTarget = baseTarget.path("accounts/" + uid + "/headers(short)");		
		Response response = hMail.getHeaders(mailTarget, userName, password);
		
		return response;
	}
	
	public Response getSpecificHeaders(String uid, String[] headers) {
		HandlerMail hMail = new HandlerMail();
		
		// Builds a bracketed list, e.g. {"From","To"} gives "(From,To)" and the path
		// "accounts/u1/headers(From,To)". An empty array gives "()".
		String specifics = headers.length == 0 ? "()" : "(";
		// The closing bracket is appended only after the last element; every earlier element is
		// followed by a comma.
		for (int i = 0; i < headers.length; i++) {
			specifics = specifics + headers[i];
			if (i == headers.length-1) {
				specifics = specifics + ")";
			} else {
				specifics = specifics + ",";
			}
		}
		
		WebTarget mailTarget = baseTarget.path("accounts/" + uid + "/headers" + specifics);		
		Response response = hMail.getHeaders(mailTarget, userName, password);
		
		return response;
	}
	
	public Response getAccountData(String uid) {
		HandlerAccount hAccount = new HandlerAccount();
		
		WebTarget accountTarget = baseTarget.path("accounts/" + uid);		
		Response response = hAccount.getAccountData(accountTarget, userName, password);
		
		return response;
	}
	
	public Response getLoginUID(String login) {
		HandlerAccount hAccount = new HandlerAccount();
		
		WebTarget accountTarget = baseTarget.path("login/" + login);		
		Response response = hAccount.getLoginUID(accountTarget, userName, password);
		
		return response;
	}
	
	public Response weakSearchAccountData(String name) {
		HandlerAccount hAccount = new HandlerAccount();
		
		WebTarget accountTarget = baseTarget.path("accounts");		
		// Weak and exact search hit the same "accounts" path; the name goes to the handler, which
		// decides how the two searches differ.
		Response response = hAccount.weakSearchAccountData(accountTarget, name, userName, password);
		
		return response;
	}
	
	public Response exactSearchAccountData(String name) {
		HandlerAccount hAccount = new HandlerAccount();
		
		WebTarget accountTarget = baseTarget.path("accounts");		
		Response response = hAccount.exactSearchAccountData(accountTarget, name, userName, password);
		
		return response;
	}
	
	public String changePassword(String uid, String newPassword) {
		HandlerAccount hAccount = new HandlerAccount();
		
		WebTarget accountTarget = baseTarget.path("accounts/" + uid + "/password");
		String changedPassword = hAccount.changePassword(accountTarget, newPassword, userName, password);
		System.out.println(changedPassword);
		// Only a result of exactly "Created" replaces the stored password, so later requests
		// authenticate with the new one; any other result keeps the old password.
		if(changedPassword.equals("Created")){
			this.password = newPassword;
		}
		return changedPassword;
	}
	
	public Response getCertificate(String uid) {
		HandlerCertificate hCertificate = new HandlerCertificate();
		
		WebTarget certTarget = baseTarget.path("accounts/" + uid + "/certificate");
		Response response = hCertificate.getCertificate(certTarget, userName, password);
		
		return response;
	}
	
	public Response deleteCertificate(String uid) {
		HandlerCertificate hCertificate = new HandlerCertificate();
		
		WebTarget certTarget = baseTarget.path("accounts/" + uid + "/certificate");
		Response response = hCertificate.deleteCertificate(certTarget, userName, password);
		
		return response;
	}
	
	public Response sendCertificateSigningRequest(String csr){
		HandlerCertificate hCertificate = new HandlerCertificate();
		
		WebTarget certTarget = baseTarget.path("csr");
		Response response = hCertificate.sendCertificateSigningRequest(certTarget, csr, userName, password);
		
		return response;
	}

    public Response getCSRStatus(String csrid) {
		HandlerCertificate hCertificate = new HandlerCertificate();
		
		WebTarget certificateTarget = baseTarget.path("csr/" + csrid);
		Response response = hCertificate.statusCSR(certificateTarget, userName, password);
		
		return response;
	}

	public Response getServerVersion() {
		HandlerServer hServer = new HandlerServer();
		
		WebTarget serverTarget = baseTarget.path("server/version");
		Response response = hServer.getServerVersion(serverTarget, userName, password);
		
		return response;
	}
	
	public Response requestSecureToken(String tokenRequest) {
		HandlerImpfdoc hImpfdoc = new HandlerImpfdoc();
		
		// Built from impfClient with the WS-Trust endpoint from Config, not from impfTarget, so it
		// does not depend on the Impf pass server URL; the local variable hides the field of the
		// same name.
		WebTarget impfTarget = impfClient.target(Config.getWsTrustEndPoint());
		Response response = hImpfdoc.getSecureToken(impfTarget, tokenRequest);
		
		return response;		
	}
	
	public Response loadImpfpass(String kvnr, String lanr, String token, String kvUsername) {
		HandlerImpfdoc hImpfdoc = new HandlerImpfdoc();
		
		// The doctor number lanr comes before kvnr, e.g. lanr "L1" and kvnr "K1" give a path
		// ending in im/impfpass/L1/K1.
		WebTarget docTarget = impfTarget.path("/im/impfpass/" + lanr + "/" + kvnr);
		Response response = hImpfdoc.getImpfpass(docTarget, token, kvUsername);
		
		return response;
	}
	
	public Response loadImpfpassPdf(String kvnr, String lanr, String token, String kvUsername) {
		HandlerImpfdoc hImpfdoc = new HandlerImpfdoc();
		
		WebTarget docTarget = impfTarget.path("/im/impfpass/pdf/" + lanr + "/" + kvnr);
		Response response = hImpfdoc.getImpfpassPdf(docTarget, token, kvUsername);
		
		return response;
	}
	
	public Response sendImpfpass(String impfpass, String kvnr, String lanr, String token, String kvUsername){
		HandlerImpfdoc hImpfdoc = new HandlerImpfdoc();
		
		// Same path as loadImpfpass; the handler method decides that this call sends the Impfpass
		// instead of fetching it.
		WebTarget docTarget = impfTarget.path("/im/impfpass/" + lanr + "/" + kvnr);
		Response response = hImpfdoc.sendImpfpass(docTarget, impfpass, token, kvUsername);
		
		return response;
	}
	
	public Response sendEinwilligung(String einwilligung, String kvnr, String lanr, String token, String kvUsername){
		HandlerImpfdoc hImpfdoc = new HandlerImpfdoc();
		
		WebTarget docTarget = impfTarget.path("/im/einwilligung/" + lanr + "/" + kvnr);
		Response response = hImpfdoc.sendEinwilligung(docTarget, einwilligung, token, kvUsername);
		
		return response;
	}
	
	public Response getEinwilligungStatus(String kvnr, String lanr, String token, String kvUsername){
		HandlerImpfdoc hImpfdoc = new HandlerImpfdoc();
		
		WebTarget docTarget = impfTarget.path("/im/einwilligung/status/" + lanr + "/" + kvnr);
		Response response = hImpfdoc.getEinwilligungStatus(docTarget, token, kvUsername);
		
		return response;
	}
	
	public Response getImpfServerCert(String token) {
		HandlerCertificate hCert = new HandlerCertificate();
		
		// PKI paths are relative to impfTarget and authenticate with the token alone, not with
		// userName and password.
		WebTarget docTarget = impfTarget.path("pki/server");
		Response response = hCert.getImpfServerCert(docTarget, token);
		
		return response;
	}
	
	public Response getImpfCertChain(String token) {
		HandlerCertificate hCert = new HandlerCertificate();
		
		WebTarget docTarget = impfTarget.path("pki/trustchain");
		Response response = hCert.getImpfCertChain(docTarget, token);
		
		return response;
	}
	
	/*
	 * Getter und Setter
	 */
	
	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		// Returns the current password, which may differ from the constructor argument after
		// changePassword.
		return password;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public WebTarget getBaseTarget() {
		return baseTarget;
	}
	
	public WebTarget getImpfTarget() {
		return impfTarget;
	}
	
	public void setServerUrl(String url) {
		this.serverUrl = url;		
		// Reuses the existing client, so its SSLContext and logging filter carry over; impfTarget
		// is not affected.
		this.baseTarget = client.target(serverUrl);
	}

	public BasicTokenResponse getTokenResponse() {
		return tokenResponse;
	}

	/**
	 * Stored for callers only; nothing in this class reads tokenResponse.
	 */
	public void setTokenResponse(BasicTokenResponse tokenResponse) {
		this.tokenResponse = tokenResponse;
	}
	
	public Client getImpfClient() {
		// Null if the default SSLContext was unavailable at construction.
		return impfClient;
	}

}
