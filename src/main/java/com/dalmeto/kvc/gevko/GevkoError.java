/*
 * Maps an XML result element whose errorcode and errormessage children are bound straight to the
 * fields and exposed through read-only getters.
 */
package com.dalmeto.kvc.gevko;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "result")
public class GevkoError {

    @XmlElement(name = "errorcode")
    private String errorCode;

    @XmlElement(name = "errormessage")
    private String errMsg;

    public String getErrmsg() {
        return errMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }


}
