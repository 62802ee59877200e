/*
 * Holds the WS-Trust endpoint, the default realm URN and two server base URLs in mutable static
 * fields shared by the whole process. RealmAddress copies the realm default when it is
 * constructed, so setDefaultRealmUrn affects only RealmAddress objects created after the call.
 */
package com.dalmeto.kvc.gevko.request;

public class Config {
  /**
   * The fields are public and non-final, so code may assign them directly as well as through the
   * setters.
   */
  public static String wsTrustEndPoint = "https://rheasts.element44.net/issue/wstrust/mixed/username";

  public static String realmAddressUrnDefault = "urn:rhea.element44.net";
  public static String impfPassServerUrl = "https://rhearest.element44.net/api/v1/";
  public static String kvConnectServerUrl = "https://kvc-1.kvtg.kbv.de:8443/kvconnect/rest/";


  public static String getWsTrustEndPoint() {
    return wsTrustEndPoint;
  }

  public static void setWsTrustEndPoint(String wsTrustUrl) {
    Config.wsTrustEndPoint = wsTrustUrl;
  }

  public static String getDefaultRealmUrn() {
    return realmAddressUrnDefault;
  }

  public static void setDefaultRealmUrn(String realmUrn) {
    Config.realmAddressUrnDefault = realmUrn;
  }

  public static String getImpfPassServerUrl() {
    return impfPassServerUrl;
  }

  public static void setImpfPassServerUrl(String impfPassServerUrl) {
    Config.impfPassServerUrl = impfPassServerUrl;
  }

}
