/*
 * Wraps certificate calls to the server. Listing, deleting, submitting a signing request and
 * checking its status authenticate with user name and password. The two Impf reads authenticate
 * with a bearer token and also send an X-System-ID header. Each method sets its headers, performs
 * exactly one HTTP call on the supplied WebTarget and returns the Response unread. The endpoint
 * comes only from the target, and the class keeps no state.
 */
package com.dalmeto.kvc.rest;

import com.dalmeto.kvc.security.AuthenticationHeader;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class HandlerCertificate {



    /**
     * Ruft die vorhandenen Zertifikate ab
     *
     * in target steckt der korrekte Endpunkt
     * */
    public Response getCertificate(WebTarget target,  String userName, String password)  {


        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Asks for XML; the Response is not parsed here, so its format is whatever the server
        // sends.
        Invocation.Builder invoBuilder = target.request(MediaType.APPLICATION_XML);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );
        Response response = invoBuilder.get();

        return response;
    }


    /**
     * Ruft das Server-Zertifikat des Impf-Dienstes ab
     * erfordert ein Bearer-Token
     */
    public Response getImpfServerCert(WebTarget target,  String token)  {

        Invocation.Builder invoBuilder = target.request(MediaType.APPLICATION_XML);
        // The token is appended after the "Bearer " prefix as is; a null token would become the
        // literal text "Bearer null".
        invoBuilder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token );
        // The system id value is a fixed literal, the same in every token-based request of these
        // handlers.
        invoBuilder.header("X-System-ID", "YOUR_SYSTEM_ID" );
        Response response = invoBuilder.get();

        return response;
    }


    /**
     * Ruft die Zertifikatskette des Impf-Dienstes ab
     * erfordert ein Bearer-Token
     */
    public Response getImpfCertChain(WebTarget target,  String token)  {

        // Same request as getImpfServerCert; only the target decides whether the server
        // certificate or the chain comes back.
        Invocation.Builder invoBuilder = target.request(MediaType.APPLICATION_XML);
        invoBuilder.header(HttpHeaders.AUTHORIZATION, "Bearer " + token );
        invoBuilder.header("X-System-ID", "YOUR_SYSTEM_ID" );
        Response response = invoBuilder.get();

        return response;
    }




    /**
     * Löscht alle bestehenden Zertfikate
     */
    public Response deleteCertificate(WebTarget target, String userName, String password)    {


        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        Invocation.Builder invoBuilder =
                target.request("text/plain");
        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );

        // DELETE carries no body; the text/plain Accept type only governs how the server's reply
        // is typed.
        Response response = invoBuilder.delete();
        return response;
    }



    /**
     * Der CSR wird im Body als text/plain übergeben
     *
     */
    public Response sendCertificateSigningRequest(WebTarget target, String pkcs10,  String userName, String password)    {

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // The PKCS#10 request is posted unchanged as text/plain; this method does no encoding of
        // its own.
        Response response = target.request( MediaType.TEXT_PLAIN_TYPE).header(HttpHeaders.AUTHORIZATION, basicHeader ).post(Entity.entity(pkcs10, "text/plain"));

        return response;
    }



    /**
     * Liefert den Status der CSR Anfrage
     */
    public Response statusCSR( WebTarget target, String userName, String password ) {

        AuthenticationHeader authHeader = new AuthenticationHeader(userName, password);
        String basicHeader = authHeader.makeBasicHeader();

        // Status is read with a GET on the caller's target; interpreting the returned Response is
        // left to the caller.
        Invocation.Builder invoBuilder =
                target.request(MediaType.APPLICATION_XML);

        invoBuilder.header(HttpHeaders.AUTHORIZATION, basicHeader );

        Response response = invoBuilder.get();



            return response;

    }
    
    


   

}
