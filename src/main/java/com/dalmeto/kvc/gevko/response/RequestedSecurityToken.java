package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Dient als Modell fuer das RequestedSecurityToken XML-Tag einer HTTP Response.
 */
@XmlRootElement(name = "RequestedSecurityToken")
public class RequestedSecurityToken {
    /**
     * The child must be in the SAML 2.0 assertion namespace; otherwise this stays null.
     */
    @XmlElement(name = "EncryptedAssertion", namespace = "urn:oasis:names:tc:SAML:2.0:assertion")
    private EncryptedAssertion assertion;

    /**
     * Liefert das Kind Element assertion.
     * @return die EncryptedAssertion.
     */
    public EncryptedAssertion getAssertion(){
        return assertion;
    }

    /**
     * Liefert den enthaltenen, verschluesselten Token-Value.
     * @return der Token Value als String
     */
    public String getTokenValue() {
        // Throws NullPointerException when no EncryptedAssertion was parsed.
        return assertion.getTokenValue();
    }
}
