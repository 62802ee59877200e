package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das Body XML-Tag einer HTTP Response.
 */
@XmlRootElement(name = "Body")
public class ReBody {
    /**
     * Matched only in the WS-Trust namespace. A missing collection leaves this null, and every
     * delegating getter below then throws NullPointerException.
     */
    @XmlElement(name = "RequestSecurityTokenResponseCollection", namespace = "http://docs.oasis-open.org/ws-sx/ws-trust/200512")
    private RequestSecurityTokenResponseCollection responseCollection;

    /**
     * Liefert das Kind Element responseCollection.
     * @return die RequestSecurityTokenResponseCollection
     */
    public RequestSecurityTokenResponseCollection getResponseCollection() {
        return responseCollection;
    }


    /**
     * Liefert den enthaltenen, verschluesselten Token-Value.
     * @return der Token Value als String
     */
    public String getTokenValue() {
        return responseCollection.getTokenValue();
    }

    /**
     * Liefert die Zeitspanne, in dem der Token gueltig ist.
     * @return das TokenValidity Object
     */
    public TokenValidity getTakenValidity(){
        // Delegates down through the collection; any missing link throws NullPointerException
        // rather than returning null.
        return responseCollection.getTokenValidity();
    }

    /**
     * Liefert das enthaltene, verschluesselte EncryptedAssertion Objekt.
     * @return das EncryptedAssertion
     */
    public EncryptedAssertion getEncAssertion(){
        return responseCollection.getEncAssertion();
    }
}
