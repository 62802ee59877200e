/*
 * Builds the WS-Addressing and WS-Security header of the token request, bound through fields.
 * Field initializers fill Action, MessageID, ReplyTo and To on each construction. To is read from
 * Config.getWsTrustEndPoint() at that moment. Only the credentials constructor creates the
 * Security block. The no-argument constructor leaves security null, so a header built that way
 * marshals without Security.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * SOAP-Header der STS-Anfrage: WS-Addressing (Action, MessageID, ReplyTo, To) und WS-Security
 * (Timestamp und UsernameToken).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SoapHeader {
  static final String WSA = "http://www.w3.org/2005/08/addressing";
  static final String WSSE = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
  static final String WSU = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd";

  /**
   * The WS-Trust Issue action, the same for every request.
   */
  @XmlElement(name = "Action", namespace = WSA)
  private String action = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue";
  @XmlElement(name = "MessageID", namespace = WSA)
  private MessageId messageId = new MessageId();
  @XmlElement(name = "ReplyTo", namespace = WSA)
  private ReplyTo replyTo = new ReplyTo();
  @XmlElement(name = "To", namespace = WSA)
  private String to = Config.getWsTrustEndPoint();
  @XmlElement(name = "Security", namespace = WSSE)
  private Security security;

  /**
   * Needed for JAXB unmarshalling.
   */
  public SoapHeader() {
  }

  /**
   * isTestEnvironment changes nothing in the header.
   */
  public SoapHeader(String username, String password, boolean isTestEnvironment) {
    // Creating Security also creates its Timestamp, with new Created and Expires elements, when
    // the header is constructed.
    this.security = new Security();
    this.security.usernameToken = new UsernameToken();
    this.security.usernameToken.username = new TokenUsername(username);
    // The password goes into the Password element exactly as given. The username is wrapped in a
    // TokenUsername.
    this.security.usernameToken.password = password;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  static class ReplyTo {
    @XmlElement(name = "Address", namespace = WSA)
    SoapAddress address = new SoapAddress();
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  static class Security {
    @XmlElement(name = "Timestamp", namespace = WSU)
    Timestamp timestamp = new Timestamp();
    @XmlElement(name = "UsernameToken", namespace = WSSE)
    UsernameToken usernameToken;
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  static class Timestamp {
    @XmlElement(name = "Created", namespace = WSU)
    CreateTime created = new CreateTime();
    @XmlElement(name = "Expires", namespace = WSU)
    ExpireTime expires = new ExpireTime();
  }

  @XmlAccessorType(XmlAccessType.FIELD)
  static class UsernameToken {
    @XmlElement(name = "Username", namespace = WSSE)
    TokenUsername username;
    /**
     * A plain string field, so JAXB writes the password as the element's text.
     */
    @XmlElement(name = "Password", namespace = WSSE)
    String password;
  }
}
