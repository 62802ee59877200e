/*
 * Models a SOAP envelope for a token request, with a Header built from the credentials and a Body.
 * getFault exposes any fault that the Body holds, wrapped in an Optional.
 */
package com.dalmeto.kvc.gevko.request;

import java.util.Optional;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Envelope")
public class TokenRequest {
  private String username = "usr";
  private String password = "pwd";

  @XmlElement(name = "Header")
  private SoapHeader header;
  @XmlElement(name = "Body")
  private SoapBody soapBody = new SoapBody();

  /**
   * JAXB needs this no-argument constructor; it leaves the header null and keeps the default
   * credentials.
   */
  public TokenRequest() {
  }

  public TokenRequest(String username, String password, boolean isTestEnvironment) {
    this.username = username;
    this.password = password;
    this.header = new SoapHeader(username, password, isTestEnvironment);
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public Optional<Fault> getFault() {
    return Optional.ofNullable(soapBody.fault);
  }

}
