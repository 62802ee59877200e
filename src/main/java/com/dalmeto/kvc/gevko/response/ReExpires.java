package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell fuer das Exires XML-Tag einer ApplyTo Response.
 */
@XmlRootElement
public class ReExpires {
    /**
     * Raw timestamp text; nothing here parses it or checks its format.
     */
    @XmlValue
    private String time;

    
    /**
     * Liefert die Zeit, wann der TOken ungültig wird.
     * @return Zeit als String
     */
    public String getTime() {
        return time;
    }
}
