package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das RequestSecurityTokenResponseCollection XML-Tag einer ApplyTo Response.
 */
@XmlRootElement
public class RequestSecurityTokenResponseCollection {
    /**
     * Only one RequestSecurityTokenResponse is mapped; if several occur, each one read overwrites
     * the last.
     */
    @XmlElement(name = "RequestSecurityTokenResponse", namespace = "http://docs.oasis-open.org/ws-sx/ws-trust/200512")
    private RequestSecurityTokenResponse tokenResponse;

    /**
     * Liefert den RequestSecurityTokenResponse
     * @return den RequestSecurityTokenResponse als Objekt
     */
    public RequestSecurityTokenResponse getTokenResponse() {
        return tokenResponse;
    }

    /**
     * Liefert den enthaltenen, verschluesselten Token-Value.
     * @return der Token Value als String
     */
    public String getTokenValue() {
        // This and the getters below delegate to tokenResponse and throw NullPointerException when
        // that element was missing.
        return tokenResponse.getTokenValue();
    }

    /**
     * Liefert die Zeitspanne, in dem der Token gueltig ist.
     * @return das TokenValidity Object
     */
    public TokenValidity getTokenValidity(){
        return tokenResponse.getTokenValidity();
    }

    /**
     * Liefert das enthaltene, verschluesselte EncryptedAssertion Objekt.
     * @return das EncryptedAssertion
     */
    public EncryptedAssertion getEncAssertion(){
        return tokenResponse.getEncAssertion();
    }
}
