/*
 * Defines the service identifiers for KV-Connect messages, each a string of three
 * semicolon-separated fields: service, message type and version. Constants are grouped by service,
 * pairing a submission or delivery with its receipt, check protocol or feedback. The private
 * constructor keeps the class from being instantiated elsewhere.
 */
package com.dalmeto.kvc.constants;

public class ConstsDienst {

    /**
     * Arztbrief service: delivery, receipt of arrival and check protocol share the first field and
     * differ in the second.
     */
    public static final String ARZTBRIEF_VERSAND         = "Arztbrief;VHitG-Versand;V1.0";
    public static final String ARZTBRIEF_QUITTUNG        = "Arztbrief;Eingangsbestaetigung;V1.0";
    public static final String ARZTBRIEF_PRUEF           = "Arztbrief;Pruefprotokoll;V1.0";

    public static final String EDMP_EINSENDUNG           = "eDMP;Einsendung;V1.0";
    public static final String EDMP_QUITTUNG             = "eDMP;Quittung;V1.0";

    public static final String DALEUV_EINSENDUNG         = "DALE-UV;Einsendung;V1.0";
    public static final String DALEUV_QUITTUNG           = "DALE-UV;Quittung;V1.0";

    public static final String ONECLICK_LIEFERUNG        = "1ClickAbrechnung;Lieferung;Vx.x";
    public static final String ONECLICK_EINGANG          = "1ClickAbrechnung;Eingangsbestaetigung;Vx.x";
    public static final String ONECLICK_RUECKMELDUNG     = "1ClickAbrechnung;Rueckmeldung;V2.0";
    public static final String ONECLICK_PRUEF            = "1ClickAbrechnung;Pruefprotokoll;V2.0";

    public static final String ABD_EHKS_EINSENDUNG       = "abD-eHKS;Einsendung;V1.0";
    public static final String ABD_FEK_EINSENDUNG        = "abD-FEK;Einsendung;V1.0";
    public static final String ABD_DIA_EINSENDUG         = "abD-DIA;Einsendung;V1.0";
    public static final String ABD_BERST_EINSENDUNG      = "abD-BERST;Einsendung;V1.0";

    public static final String ABD_EHKS_QUITTUNG         = "abD-eHKS;Quittung;V1.0";
    public static final String ABD_FEK_QUITTUNG          = "abD-FEK;Quittung;V1.0";
    public static final String ABD_DIA_QUITTUNG          = "abD-DIA;Quittung;V1.0";
    public static final String ABD_BERST_QUITTUNG        = "abD-BERST;Quittung;V1.0";

    /**
     * Receipt under the bare service name abD, without the sub-service suffix used by the four
     * receipts above.
     */
    public static final String ABD_GENERAL_QUITTUNG      = "abD;Quittung;V1.0";

    /**
     * LDT-Befund has five message types: besides delivery, receipt and check protocol, it also has
     * a trigger and a status.
     */
    public static final String LDT_BEFUND_LIEFERUNG      = "LDT-Befund;Lieferung;V1.0";
    public static final String LDT_BEFUND_EINGANG        = "LDT-Befund;Eingangsbestaetigung;V1.0";
    public static final String LDT_BEFUND_TRIGGER        = "LDT-Befund;Trigger;V1.0";
    public static final String LDT_BEFUND_STATUS         = "LDT-Befund;Status;V1.0";
    public static final String LDT_BEFUND_PRUEF          = "LDT-Befund;Pruefprotokoll;V1.0";

    public static final String EPVS_LIEFERUNG            = "ePVS;Lieferung;V1.0";
    public static final String EPVS_RUECKMELDUNG         = "ePVS;Rueckmeldung;V1.0";

    public static final String SQS_LIEFERUNG             = "sQS;Lieferung;V1.0";
    public static final String SQS_QUITTUNG              = "sQS;Quittung;V1.0";
    public static final String SQS_RUECKMELDUNG          = "sQS;Rueckmeldung;V1.0";

    /**
     * The middle field is empty: splitting "Nachricht;;V1.0" on ';' gives three parts, the second
     * an empty string.
     */
    public static final String ENACHRICHT_MSG            = "Nachricht;;V1.0";
    /**
     * The V1 and V2 receipts differ in the service field as well as the version: Nachricht versus
     * eNachricht.
     */
    public static final String ENACHRICHT_EINGANG_V1     = "Nachricht;Eingangsbestaetigung;V1.0";
    public static final String ENACHRICHT_EINGANG_V2     = "eNachricht;Eingangsbestaetigung;V2.0";
    public static final String ENACHRICHT_LIEFERUNG      = "eNachricht;Lieferung;V2.1";
    public static final String ENACHRICHT_PRUEF          = "eNachricht;Pruefprotokoll;V2.1";

    public static final String UTEILNAHME_LIEFERUNG      = "UTeilnahme;Lieferung;V1.0";
    public static final String UTEILNAHME_QUITTUNG       = "UTeilnahme;Quittung;V1.0";

    /**
     * The version field is 1.0, without the leading V that every other identifier here has, and
     * the type field is lowercase.
     */
    public static final String E_TERMINSERVICE_INBOUND   = "Terminservice;inbound;1.0";

    private ConstsDienst(){
    }
}
