/*
 * Copies Config's default realm URN at construction, so later changes to Config leave existing
 * instances unchanged.
 */
package com.dalmeto.kvc.gevko.request;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement
public class RealmAddress {
    @XmlValue
    private String realmAddress;

    public RealmAddress() {
      this.realmAddress = Config.getDefaultRealmUrn();
    }
}
