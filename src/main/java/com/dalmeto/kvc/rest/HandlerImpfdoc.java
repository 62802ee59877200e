/*
 * Talks to the Impf document service using a bearer token instead of user credentials. Every
 * token-carrying method sets the same three headers: the Bearer Authorization, a fixed
 * X-System-ID, and X-KV-Connect-Email built from the KV user name plus a fixed domain. Documents
 * are fetched as XML or, for the PDF, with no Accept type, and uploads go out by PUT.
 * getSecureToken posts a SOAP request with no authorization headers, and its Response is returned
 * unread like all the others, so the caller extracts the token.
 */
package com.dalmeto.kvc.rest;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class HandlerImpfdoc {

    /**
     * Ruft den Impfpass als XML ab
     */
    public Response getImpfpass(WebTarget target,  String token, String kvUsername){

        // The address is the user name, an @ and a fixed domain, e.g. "abc" gives "abc@" followed
        // by that domain; the name is neither checked nor escaped.
        String email = kvUsername + "@" +"kv-safenet.de";
        Invocation.Builder invoBuilder = target.request(MediaType.APPLICATION_XML);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token );
        invoBuilder.header("X-System-ID", "YOUR_SYSTEM_ID" );
        invoBuilder.header("X-KV-Connect-Email", email );
        Response response = invoBuilder.get();
        return response;
    }



    /**
     * Ruft den Impfpass als PDF ab
     */

    public Response getImpfpassPdf(WebTarget target,  String token, String kvUsername){

        String email = kvUsername + "@" +"kv-safenet.de";
        // request() with no media type adds no Accept type here, leaving the format of the PDF
        // reply to the server.
        Invocation.Builder invoBuilder = target.request();
        invoBuilder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token );
        invoBuilder.header("X-System-ID", "YOUR_SYSTEM_ID" );
        invoBuilder.header("X-KV-Connect-Email", email );
        Response response = invoBuilder.get();
        return response;
    }



    /**
     * Sendet den verschlüsselten Impfpass per PUT
     */
    public Response sendImpfpass(WebTarget target, String encodedImpfpass, String token, String kvUsername){

        String email = kvUsername + "@" +"kv-safenet.de";
        Invocation.Builder invoBuilder = target.request(MediaType.TEXT_PLAIN);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token );
        invoBuilder.header("X-System-ID", "YOUR_SYSTEM_ID" );
        invoBuilder.header("X-KV-Connect-Email", email );
        // The string goes out untouched under a vendor pkcs7-mime content type, so any encryption
        // or encoding happens before this call.
        Response response = invoBuilder.put(Entity.entity(encodedImpfpass, "application/vnd.e44.mps.pkcs7-mime"));
        return response;
    }



    /**
     * Sendet die Einwilligung per PUT
     */
    public Response sendEinwilligung(WebTarget target, String einwilligung, String token, String kvUsername){

        String email = kvUsername + "@" +"kv-safenet.de";
        Invocation.Builder invoBuilder = target.request(MediaType.TEXT_PLAIN);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token );
        invoBuilder.header("X-System-ID", "YOUR_SYSTEM_ID" );
        invoBuilder.header("X-KV-Connect-Email", email );
        // Uses the same content type as sendImpfpass, so the consent is sent as given, in the same
        // pre-encoded form.
        Response response = invoBuilder.put(Entity.entity(einwilligung, "application/vnd.e44.mps.pkcs7-mime"));
        return response;
    }


    /**
     * Ruft den Status der Einwilligung ab
     */
    public Response getEinwilligungStatus(WebTarget target,  String token, String kvUsername){

        String email = kvUsername + "@" +"kv-safenet.de";
        // Differs from getImpfpass only in asking for text/plain instead of XML.
        Invocation.Builder invoBuilder = target.request(MediaType.TEXT_PLAIN);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token );
        invoBuilder.header("X-System-ID", "YOUR_SYSTEM_ID" );
        invoBuilder.header("X-KV-Connect-Email", email );
        Response response = invoBuilder.get();
        return response;
    }


    /**
     * Fordert mit einer SOAP-Anfrage ein Token an
     */

    public Response getSecureToken(WebTarget target, String tokenRequest){

        // There are no Authorization or system headers; the SOAP body alone carries the request.
        Invocation.Builder invoBuilder = target.request();
        Response response = invoBuilder.post(Entity.entity(tokenRequest, "application/soap+xml"));
        return response;
    }



}
