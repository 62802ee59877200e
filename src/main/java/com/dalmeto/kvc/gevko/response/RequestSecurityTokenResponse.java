package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das RequestSecurityTokenResponse XML-Tag: der angeforderte Token und seine
 * Gueltigkeit (Lifetime).
 */
@XmlRootElement(name = "RequestSecurityTokenResponse", namespace = "http://docs.oasis-open.org/ws-sx/ws-trust/200512")
public class RequestSecurityTokenResponse {

    @XmlElement(name = "RequestedSecurityToken", namespace = "http://docs.oasis-open.org/ws-sx/ws-trust/200512")
    private RequestedSecurityToken requestedSecurityToken;

    @XmlElement(name = "Lifetime", namespace = "http://docs.oasis-open.org/ws-sx/ws-trust/200512")
    private Lifetime lifetime;

    /**
     * Liefert den enthaltenen, verschluesselten Token-Value.
     * @return der Token Value als String
     */
    public String getTokenValue() {
        return requestedSecurityToken.getTokenValue();
    }

    /**
     * Liefert die Zeitspanne, in dem der Token gueltig ist, aus Created und Expires der Lifetime.
     * @return das TokenValidity Object
     */
    public TokenValidity getTokenValidity() {
        return new TokenValidity(lifetime.created.getTime(), lifetime.expires.getTime());
    }

    /**
     * Liefert das enthaltene, verschluesselte EncryptedAssertion Objekt.
     * @return das EncryptedAssertion
     */
    public EncryptedAssertion getEncAssertion() {
        return requestedSecurityToken.getAssertion();
    }

    /**
     * Modell fuer das Lifetime XML-Tag; Created und Expires liegen im WS-Security-Utility-Namensraum.
     */
    static class Lifetime {
        @XmlElement(name = "Created", namespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")
        public ReCreated created;

        @XmlElement(name = "Expires", namespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd")
        public ReExpires expires;
    }
}
