package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell für das CipherValue XML-Tag.
 */
@XmlRootElement(name = "CipherValue")
public class ReCipherValue {
    /**
     * Text content of CipherValue, kept as a raw string; nothing here decodes it.
     */
    @XmlValue
    private String encryptedToken;


    /**
     * Liefert den enthaltenen, verschlüsselten Token.
     * @return verschlüsselter Token als String
     */
    public String getEncryptedToken() {
        return encryptedToken;
    }

}
