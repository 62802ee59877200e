/*
 * Gives each instance a new random UUID in urn:uuid form as the element text, so no two instances
 * share a message ID.
 */
package com.dalmeto.kvc.gevko.request;

import java.util.UUID;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class MessageId {
  @XmlValue
  private String messageIdValue;

  public MessageId() {
    this.messageIdValue = String.format("urn:uuid:%s", UUID.randomUUID());
  }
}
