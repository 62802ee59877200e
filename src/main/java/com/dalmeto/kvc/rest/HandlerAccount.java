/*
 * Sends account requests to a REST endpoint that the caller picks through the WebTarget. Each
 * request carries an Authorization header that AuthenticationHeader builds from the user name and
 * password. The read and search methods return the raw JAX-RS Response unread, so checking the
 * status and consuming the body are left to the caller. changePassword works differently: it first
 * runs the private verifyPassword check locally, and only if that returns "ok" does it post the
 * new password. Otherwise it returns the German problem text and makes no network call. The class
 * holds no state, so one instance can serve any number of calls.
 */
package com.dalmeto.kvc.rest;

import com.dalmeto.kvc.security.AuthenticationHeader;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Verwaltet Anfragen im Zusammenhang mit Nutzerkonten
 *
 */
public class HandlerAccount {



    /**
     * Liefert nutzer-spezifische Daten
     * @param target
     * @param userName
     * @param password
     * @return Die Nutzer-Infos als xml.
     */
    public Response getAccountData(WebTarget target, String userName, String password){
        // The header is built fresh on each call from the credentials passed in; nothing is cached
        // between requests.
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        Invocation.Builder invoBuilder = target.request(MediaType.APPLICATION_XML);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;
    }




    /**
     * Unscharfe Suche nach Nutzerkonten über den Parameter "search"
     * @param target
     * @param query
     * @param userName
     * @param password
     */
    public Response weakSearchAccountData(WebTarget target, String query, String userName, String password){
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // queryParam returns a new WebTarget with search=<query> appended, so the caller's target
        // stays unchanged; how loosely it matches is decided by the server.
        Invocation.Builder invoBuilder = target.queryParam("search",query).request(MediaType.APPLICATION_XML);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;
    }


    /**
     * Sucht nach exakten Treffern
     */
    public Response exactSearchAccountData(WebTarget target, String query, String userName, String password){
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Same as the weak search except that the query goes into the login parameter, e.g. query
        // "abc" yields login=abc.
        Invocation.Builder invoBuilder = target.queryParam("login",query).request(MediaType.APPLICATION_XML);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;
    }



    /**
     * Ändert das Passwort
     * @param target
     * @param newPw
     * @param userName
     * @param oldPw
     * @return Die Antwort des Servers oder die Liste der Probleme mit dem neuen Passwort
     */
    public String changePassword(WebTarget target, String newPw, String userName, String oldPw){

        // The check runs before any network call, so a rejected password never reaches the server.
        String pwStatus = verifyPassword( newPw);


        // The old password authenticates the request, while the new one travels as the body.
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, oldPw);
        String basicHeader = authHeader.makeBasicHeader();
        // Only the exact string "ok" counts as success; any other value is the concatenated
        // problem text.
        if (pwStatus.equals("ok")) {
            // readEntity consumes the body and returns it as a String, so the caller never sees
            // the status code; a server-side rejection comes back as its body text just like a
            // success.
            return target.request( MediaType.TEXT_PLAIN_TYPE).header(HttpHeaders.AUTHORIZATION, basicHeader ).post(Entity.entity(newPw, "text/plain")).readEntity(String.class);
        }
        else return pwStatus;
    }



    /**
     * Fragt die LoginUID beim Server ab
     */
    public Response getLoginUID(WebTarget target, String userName, String password)
    {

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Accepts any media type, unlike the XML requests elsewhere in this class.
        Invocation.Builder invoBuilder = target.request( "*/*");
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;
    }





    /**
     * Hilfsroutine
     * Prüft ob das Passwort den Anforderungen entspricht
     * @param pw
     * @return "ok" oder eine Liste der Probleme
     */
    private String verifyPassword( String pw) {


        // Each failed rule appends its message with no separator, so several failures run together
        // in one string.
        String error = "";
        boolean pw_length = false;
        boolean pw_large_letters = false;
        boolean pw_small_letters = false;
        boolean pw_number = false;
        
       
        // Length counts Java chars, e.g. "Abc12" has 5, fails here and gets the short-password
        // message appended.
        if (pw.length() >= 8)
            pw_length = true;
        else {
            error = error + "Ihr Passwort ist zu kurz. Es muss mindestens 8 Zeichen lang sein.";
        }
        // matches needs the whole string to fit, so the pattern demands two ASCII capitals
        // anywhere, not necessarily adjacent: "aBcDe" passes and "aBcde" fails; umlauts such as Ä
        // do not count.
        if (pw.matches(".*[A-Z].*[A-Z].*")) {
            pw_large_letters = true;
        }
        else      {
             error = error + "Es müssen wenigstens 2 grosse Buchstaben (A-Z) in ihrem Passwort enthalten sein.";
        }
        if (pw.matches(".*[a-z].*[a-z].*")) {
            pw_small_letters = true;
        }
        else      {
             error = error + "Es müssen wenigstens 2 kleine Buchstaben (a-z) enthalten sein.";
        }
        // A single digit anywhere is enough, since \d+ only needs a run of at least one.
        if (pw.matches(".*\\d+.*")) {
            pw_number = true;
        }
        else {
            error = error + "Ihr Passwort muss wenigstens eine Ziffer (0-9) enthalten.";
        }



        // Worked example: "abCDef12" has 8 chars, the capitals C and D, several lower-case letters
        // and two digits, so all four flags are true and "ok" is returned.
        if (pw_length && pw_large_letters && pw_small_letters && pw_number) {
            return "ok";
        } else return error;
    }
    


}
