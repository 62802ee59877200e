package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Dient als Modell fuer das EncryptedAssertion XML-Tag einer HTTP Response.
 */
@XmlRootElement(name = "EncryptedAssertion", namespace = "urn:oasis:names:tc:SAML:2.0:assertion")
public class EncryptedAssertion{
    /**
     * The annotation on the private field lets JAXB fill it without a setter. The child must be in
     * the XML-Encryption namespace, or this stays null.
     */
    @XmlElement(name = "EncryptedData", namespace = "http://www.w3.org/2001/04/xmlenc#")
    private ReEncryptedData encryptedData;


    /**
     * Liefert das Kind Element EncryptedData.
     * @return das EncrypedData Objekt
     */
    public ReEncryptedData getEncryptedData() {
        return encryptedData;
    }


    /**
     * Liefert den enthaltenen, verschluesselten Token-Value.
     * @return der Token Value als String
     */
    public String getTokenValue() {
        // Throws NullPointerException when the response had no EncryptedData child.
        return encryptedData.getTokenValue();
    }
}
