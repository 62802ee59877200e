/*
 * JAXB model of the SOAP body, bound through its fields. Field initializers build the whole
 * RequestSecurityToken tree, so every new instance already holds AppliesTo, KeyType and
 * RequestType. As a result, marshalling a new body always writes all three without further setup.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * SOAP-Body: in der Anfrage das RequestSecurityToken, in einer Fehlerantwort der Fault.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SoapBody {
  static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512";
  static final String WSP = "http://schemas.xmlsoap.org/ws/2004/09/policy";

  @XmlElement(name = "RequestSecurityToken", namespace = WST)
  private RequestSecurityToken requestSecurityToken = new RequestSecurityToken();

  /**
   * Stays null unless a server's Fault envelope was unmarshalled.
   */
  @XmlElement(name = "Fault")
  Fault fault;

  @XmlAccessorType(XmlAccessType.FIELD)
  static class RequestSecurityToken {
    /**
     * AppliesTo lives in the WS-Policy namespace, while its EndpointReference and Address use the
     * WS-Addressing namespace, which is taken from the SoapHeader constant.
     */
    @XmlElement(name = "AppliesTo", namespace = WSP)
    AppliesTo appliesTo = new AppliesTo();
    @XmlElement(name = "KeyType", namespace = WST)
    KeyType keyType = new KeyType();
    @XmlElement(name = "RequestType", namespace = WST)
    RequestType requestType = new RequestType();
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  static class AppliesTo {
    @XmlElement(name = "EndpointReference", namespace = SoapHeader.WSA)
    EndpointReference endpointReference = new EndpointReference();
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  static class EndpointReference {
    @XmlElement(name = "Address", namespace = SoapHeader.WSA)
    RealmAddress address = new RealmAddress();
  }
}
