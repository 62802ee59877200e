package com.dalmeto.kvc;

import com.dalmeto.kvc.gevko.request.Fault;
import com.dalmeto.kvc.gevko.request.TokenRequest;
import com.dalmeto.kvc.gevko.response.BasicTokenResponse;
import com.dalmeto.kvc.rest.RESTClient;

import java.io.StringWriter;

import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.LoggerFactory;

/**
 * Klasse die ein STS Token holt.
 */
public class TokenBuilder {
    private String username;
    private String password;
    private boolean isTestEnvironment;

    /**
     * Konstruktor der Daten für die STS-Anfrage setzt.
     *
     * @param stsUsername String, Benutzername für die STS-Anfrage.
     * @param stsPassword String, passwort für die STS-Anfrage.
     * @param isTestEnvironment true, wenn die Testumgebung verwendet wird.
     */
    public TokenBuilder(String stsUsername, String stsPassword, boolean isTestEnvironment) {
        this.username = stsUsername;
        this.password = stsPassword;
        this.isTestEnvironment = isTestEnvironment;
    }

    /**
     * Liefert das im RESTClient zwischengespeicherte Token, solange es gültig ist. Sonst wird ein neuer
     * STS-Request an den Server gesendet und das erhaltene Token zwischengespeichert.
     *
     * @param rest RESTClient, um denn Request an den Server zu senden.
     * @return das kodierte Token aus der STS-Response des Servers
     */
    public String buildSecureToken(RESTClient rest) {
        BasicTokenResponse tokenResponse = rest.getTokenResponse();
        if (tokenResponse != null && tokenResponse.getTokenValidity().isValid()) {
            return tokenResponse.getEncodedToken();
        } else {
            String tokenRequest = buildRequest();
            Response response = rest.requestSecureToken(tokenRequest);
            if(response.getStatus() != 200) {
                // Gepuffert, damit der Inhalt nach einem gescheiterten Lesen noch als Text gelesen werden kann
                response.bufferEntity();
                TokenRequest content;
                try {
                    content = response.readEntity(TokenRequest.class);
                } catch(Throwable t) {
                    String rawContent = "";
                    try {
                        rawContent = response.readEntity(String.class);
                    } catch(Throwable t2) {
                        t2.printStackTrace();
                    }

                    throw new TokenException("Failed to to receive token request response. "
                            + "\nResponse was: " + rawContent
                    );
                }
                Fault fault = content.getFault().orElse(null);
                if (fault != null) {
                    throw new TokenException(fault);
                } else {
                    throw new TokenException("Failed to to receive token request response. \nResponse is unknown");
                }
            } else {
                boolean isBuffered = response.bufferEntity();
                if (!isBuffered) {
                    LoggerFactory.getLogger(getClass()).warn("unable to buffer entity");
                }
                try {
                    String rawTokenResponse = response.readEntity(String.class);
                    BasicTokenResponse basicTokenResponse = new BasicTokenResponse(rawTokenResponse);

                    // cache token
                    rest.setTokenResponse(basicTokenResponse);

                    return basicTokenResponse.getEncodedToken();
                } catch(Throwable t) {
                    throw new RuntimeException(String.format("Unable to read token.\nResponse was %s\nError was: %s\n", isBuffered ? response.readEntity(String.class) : "<no buffer>", t.toString()), t);
                }
            }
        }
    }

	public String buildRequest(){
        try {
            // JAXB Context erzeugen
            JAXBContext jaxbContext = JAXBContext.newInstance(TokenRequest.class);

            // Token Request aufbauen
            TokenRequest tokReq = new TokenRequest(username, password, this.isTestEnvironment);

            // Marshalling, Request als String zurückgeben
            return marshalJaxb(tokReq, jaxbContext);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
        }
	}

	
    /**
     * Methode die Xml-Objekte zu String formatiert.
     *
     * @param jaxbObject Object, das geparst werden soll
     * @param context    JAXBContext, das benutzt wird
     * @return String in dem das Xml-File/Objekt geparst wurde
     */
    private String marshalJaxb(Object jaxbObject, JAXBContext context) {
        try {
            Marshaller m = context.createMarshaller();
            m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            StringWriter sw = new StringWriter();
            m.marshal(jaxbObject, sw);
            return sw.toString();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }
}
