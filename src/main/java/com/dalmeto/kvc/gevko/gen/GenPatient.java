/*
 * Holds the patient block of a request. propOrder writes DomainId, LocalPatientId, FamilyName,
 * GivenName and BirthTime in that order, with element names taken from the setter annotations.
 * GenRequestFactory.addPatient stores the object as given, and initRequestXml places it under the
 * Request's Patient element.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Patient")
@XmlType(propOrder = { "domainId", "localPatientId", "familyName", "givenName", "birthTime" })
public class GenPatient {

    private String domainId;
    private String localPatientId;
    private String familyName;
    private String givenName;
    private String birthTime;


    @XmlElement(name = "DomainId")
    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getDomainId() {
        return domainId;
    }

    @XmlElement(name = "LocalPatientId")
    public void setLocalPatientId(String localPatientId) {
        this.localPatientId = localPatientId;
    }

    public String getLocalPatientId() {
        return localPatientId;
    }

    @XmlElement(name = "FamilyName")
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getFamilyName() {
        return familyName;
    }

    @XmlElement(name = "GivenName")
    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getGivenName() {
        return givenName;
    }

    // birthTime is a plain string, so its format passes through unchanged and is not checked here.
    @XmlElement(name = "BirthTime")
    public void setBirthTime(String birthTime) {
        this.birthTime = birthTime;
    }

    public String getBirthTime() {
        return birthTime;
    }

    // JAXB needs this no-argument constructor to create instances when reading XML.
    public GenPatient(){
    }

    // Sets all five values in one step; any null argument leaves that element out of the
    // marshalled XML.
    public GenPatient(String pDomainId, String pLocalPatientId, String pFamilyName, String pGivenName, String pBirthTime) {
        domainId = pDomainId;
        localPatientId = pLocalPatientId;
        familyName = pFamilyName;
        givenName = pGivenName;
        birthTime = pBirthTime;
    }
}
