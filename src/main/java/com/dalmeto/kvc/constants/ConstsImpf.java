/*
 * Collects values for the vaccination-record exchange: the system name and ID, HTTP header names
 * and WS-Trust request URIs for obtaining a SAML token. It also holds message subjects, workflow
 * keys, attachment names, the REST base URL and five test account sets. Each test set pairs STS
 * and KV-Connect credentials with a LANR, a BSNR and a PIN.
 */
package com.dalmeto.kvc.constants;

public class ConstsImpf {
    public static final String SYSTEM_NAME = "ImpfDocNE";

    /**
     * Names of custom HTTP request headers; HTTP treats header names case-insensitively.
     */
    public static final String KV_CONNECT_HEADER = "X-KV-Connect-Email";
    public static final String SYSTEM_ID_HEADER = "X-System-ID";

    public static final String SYSTEM_ID = "SYSTEM_ID_PLACEHOLDER";

    /**
     * Standard WS-Trust 1.3 URIs naming a bearer key type, an issue request and a SAML 2.0 token
     * type.
     */
    public static final String KEY_TYPE = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer";
    public static final String REQUEST_TYPE = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue";
    public static final String TOKEN_TYPE = "http://docs.oasis-open.org/wss/oasis-wss-saml-token-profile-1.1#SAMLV2.0";

    /**
     * These subjects tell a PDF rendering of the vaccination record apart from its CDA document.
     */
    public static final String SUBJECT_IMPFPASS_PDF = "eImpfpass-PDF";
    public static final String SUBJECT_IMPFPASS_CDA = "eImpfpass-CDA";

    public static final String CONTENT_TYPE_REQUEST = "eImpfpass";
    public static final String ATTACHEMENT_CONTENT_DESCRIPTION = "eIPass-XML-unsigned";

    /**
     * Workflow keys for the three operations: uploading, searching for and downloading a document.
     */
    public static final String WORKFLOW_KEY_UPLOAD   = "ProvideDocument";
    public static final String WORKFLOW_KEY_QUERY    = "QueryDocument";
    public static final String WORKFLOW_KEY_DOWNLOAD = "RetrieveDocument";

    /**
     * The XML attachment is named IMP with no file extension, while the PDF name ends in .pdf.
     */
    public static final String ATTACHMENT_NAME_IMPFPASS_XML         = "IMP";
    public static final String ATTACHMENT_NAME_IMPFPASS_PDF         = "eImpfpass.pdf";

    public static final String GEN_TEST_ACCOUNT                     = "test.user.4@kv-safenet.example";

    /**
     * The base URL ends in a slash, so resolving a relative path such as "documents" against it
     * yields .../api/v1/documents. Without the slash, the v1 segment would be replaced.
     */
    public static final String SERVER_URL = "https://rhearest.element44.net/api/v1/";

    public static final String TEST_A_STS_USERNAME                  = "example-sts-user-a";
    public static final String TEST_A_STS_PASSWORD                  = "STS_PASSWORD_A_PLACEHOLDER";
    public static final String TEST_A_KVC_USERNAME                  = "example-kvc-user-a";
    public static final String TEST_A_KVC_PASSWORD                  = "KVC_PASSWORD_A_PLACEHOLDER";
    /**
     * The LANR is kept as a String while the BSNR is an int. A String keeps any leading zero, and
     * every nine-digit BSNR here stays below the int limit of 2147483647.
     */
    public static final String TEST_A_LANR                          = "149611705";
    public static final int TEST_A_BSNR                             = 989900178;
    public static final int TEST_A_PIN                              = 0;

    public static final String TEST_B_STS_USERNAME                  = "example-sts-user-b";
    public static final String TEST_B_STS_PASSWORD                  = "STS_PASSWORD_B_PLACEHOLDER";
    public static final String TEST_B_KVC_USERNAME                  = "example-kvc-user-b";
    public static final String TEST_B_KVC_PASSWORD                  = "KVC_PASSWORD_B_PLACEHOLDER";
    public static final String TEST_B_LANR                          = "204150701";
    public static final int TEST_B_BSNR                             = 986089574;
    public static final int TEST_B_PIN                              = 0;

    public static final String TEST_C_STS_USERNAME                  = "example-sts-user-c";
    public static final String TEST_C_STS_PASSWORD                  = "STS_PASSWORD_C_PLACEHOLDER";
    public static final String TEST_C_KVC_USERNAME                  = "example-kvc-user-c";
    public static final String TEST_C_KVC_PASSWORD                  = "KVC_PASSWORD_C_PLACEHOLDER";
    public static final String TEST_C_LANR                          = "317785105";
    public static final int TEST_C_BSNR                             = 985765260;
    public static final int TEST_C_PIN                              = 0;

    public static final String TEST_D_STS_USERNAME                  = "example-sts-user-d";
    public static final String TEST_D_STS_PASSWORD                  = "STS_PASSWORD_D_PLACEHOLDER";
    public static final String TEST_D_KVC_USERNAME                  = "example-kvc-user-d";
    public static final String TEST_D_KVC_PASSWORD                  = "KVC_PASSWORD_D_PLACEHOLDER";
    public static final String TEST_D_LANR                          = "647816201";
    public static final int TEST_D_BSNR                             = 986494685;
    public static final int TEST_D_PIN                              = 0;

    /**
     * Set E reuses set D's STS login, LANR and BSNR and differs only in the KV-Connect
     * credentials.
     */
    public static final String TEST_E_STS_USERNAME                  = "example-sts-user-d";
    public static final String TEST_E_STS_PASSWORD                  = "STS_PASSWORD_D_PLACEHOLDER";
    public static final String TEST_E_KVC_USERNAME                  = "example-kvc-user-e";
    public static final String TEST_E_KVC_PASSWORD                  = "KVC_PASSWORD_E_PLACEHOLDER";
    public static final String TEST_E_LANR                          = "647816201";
    public static final int TEST_E_BSNR                             = 986494685;
    public static final int TEST_E_PIN                              = 0;

    private ConstsImpf(){
    }
}
