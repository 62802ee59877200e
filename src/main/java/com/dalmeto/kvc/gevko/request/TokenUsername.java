/*
 * Maps a username to element text; the no-argument constructor, which JAXB needs, leaves it null.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlValue;

public class TokenUsername {
  @XmlValue
  private String tokenName;

 public TokenUsername() {
 }

  public TokenUsername(String username) {
    this.tokenName = username;
  }
}
