package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Modell fuer das EncryptedData XML-Tag einer EncryptedAssertion.
 */
@XmlRootElement(name = "EncryptedData", namespace = "http://www.w3.org/2001/04/xmlenc#")
public class ReEncryptedData {

    @XmlElement(name = "CipherData", namespace = "http://www.w3.org/2001/04/xmlenc#")
    private CipherData cipherData;

    /**
     * Liefert den enthaltenen, verschluesselten Token-Value.
     * @return der Token Value als String
     */
    public String getTokenValue() {
        // Throws NullPointerException when CipherData or its CipherValue is missing.
        return cipherData.cipherValue.getEncryptedToken();
    }

    /**
     * Modell fuer das CipherData XML-Tag, das den CipherValue enthaelt.
     */
    static class CipherData {
        @XmlElement(name = "CipherValue", namespace = "http://www.w3.org/2001/04/xmlenc#")
        public ReCipherValue cipherValue;
    }
}
