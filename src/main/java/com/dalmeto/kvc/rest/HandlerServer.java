/*
 * Sends server-level requests to the supplied WebTarget: a version query, an upload test, a
 * download test and an error report. All four build an Authorization header from the credentials,
 * ask for text/plain and return the Response unread. The two test methods differ only in
 * direction: one posts a fixed sample string and the other performs a GET.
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
 * Verwaltet Anfragen an den Server Endpunkt
 */
public class HandlerServer {

    /**
     * The version text comes back in the Response body as text/plain.
     */
    public Response getServerVersion(WebTarget target, String userName, String password){
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();
        Invocation.Builder invoBuilder = target.request(MediaType.TEXT_PLAIN_TYPE);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;
    }




    public Response testDataUpstream(WebTarget target, String userName, String password){
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();
        // The payload is a constant sample string, so the server receives the same body on every
        // upload test.
        Response response = target.request(MediaType.TEXT_PLAIN_TYPE).header(HttpHeaders.AUTHORIZATION, basicHeader ).post(Entity.entity("A string entity to be POSTed", "text/plain"));
        return response;
    }




    public Response testDataDownstream(WebTarget target, String userName, String password){
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();
        Invocation.Builder invoBuilder = target.request(MediaType.TEXT_PLAIN_TYPE);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();
        return response;
    }


    /**
     * The report text in context is posted as given, with nothing added to it.
     */
    public Response sendErrorReport(WebTarget target, String userName, String password, String context){
        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();
        Response response = target.request(MediaType.TEXT_PLAIN_TYPE).header(HttpHeaders.AUTHORIZATION, basicHeader ).post(Entity.entity(context, "text/plain"));
        return response;
    }

}
