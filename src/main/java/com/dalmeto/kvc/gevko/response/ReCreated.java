package com.dalmeto.kvc.gevko.response;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

/**
 * Modell für das Created XML-Tag.
 */

@XmlRootElement(name = "Created")
public class ReCreated {
    /**
     * The timestamp stays a string; nothing here parses it or checks its format.
     */
    @XmlValue
    private String time;

    
    /**
     * Liefert die Zeit, wann der Token angefordert wurde.
     * @return Zeit als String
     */
    public String getTime() {
        return time;
    }
}
