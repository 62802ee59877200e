/*
 * Sends requests to the mail endpoint, each authorized by a header that AuthenticationHeader
 * builds from the user name and password. Sending posts an S/MIME string, reading mails and
 * headers uses GET, and deletion uses DELETE. Every method returns the raw Response for the caller
 * to check and read. No method adds an id or query parameter, so which mail or mailbox is affected
 * depends only on the WebTarget passed in.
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
 *
 * Verwaltet Anfragen an den Mail Endpunkt
 */

public class HandlerMail {

    /**
     * Schickt eine S/MIME Mail raus
     */

    public Response sendMail(WebTarget target, String userName, String password, String smime)   {

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();
        // The S/MIME text is posted as text/plain, while the reply is requested as XML.
        Response response = target.request(MediaType.APPLICATION_XML).header(HttpHeaders.AUTHORIZATION, basicHeader ).post(Entity.entity(smime, "text/plain"));
        return response;
    }


    /**
     * Liefert Mails als octet stream zurück
     */
    public Response getMails(WebTarget target, String userName, String password  ){

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Asks for a raw octet stream; the body is left unread for the caller to consume as bytes.
        Invocation.Builder invoBuilder = target.request("application/octet-stream");
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;

    }


    /**
     * Liefert Mails in einem octet stream
     */
    public Response getMailById(WebTarget target, String userName, String password ){

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Same request as getMails; no id parameter is taken, so the target alone selects the
        // mail.
        Invocation.Builder invoBuilder = target.request( "application/octet-stream");
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;
    }



    /**
     * Löscht Mails
     */
    public Response  deleteMail(WebTarget target, String userName, String password ){

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Deletes whatever resource the target addresses; nothing in this method narrows it.
        Response response =  target.request(MediaType.TEXT_PLAIN_TYPE).header(HttpHeaders.AUTHORIZATION, basicHeader ).delete();
        return response;
    }


    /**
     * Liest Mail Header ein
     *
     */

    public Response getHeaders (WebTarget target, String userName, String password){

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Headers are requested as XML, unlike the octet-stream mail bodies.
        Invocation.Builder invoBuilder =
                target.request(MediaType.APPLICATION_XML);

        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );

        Response response = invoBuilder.get();

        return response;



    }

}
