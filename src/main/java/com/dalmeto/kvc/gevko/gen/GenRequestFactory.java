/*
 * Collects the parts of one request and turns them into Request XML. The add methods append
 * properties and attachments, or store the patient, in the factory's own objects. makeRequestXml
 * then copies the metadata, attachments, properties and patient into the held GenRequest and
 * marshals it to a file. Every add call therefore has to come before makeRequestXml, and a filter
 * becomes a Base64 property at the moment addFilter runs.
 */
package com.dalmeto.kvc.gevko.gen;

import java.io.File;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class GenRequestFactory {

    /**
     * Property names used for the account data and for the marshalled filter.
     */
    private static final String  PROPERTY_NAME_USERNAME = "UserName";
    private static final String  PROPERTY_NAME_PASSWORD = "Password";
    private static final String  PROPERTY_NAME_FILTER   = "Filter";

    private GenPatient           patient;
    private GenRequest           request;
    private GenRequestMetaData   metaData;
    private GenAttachments       attachments;
    private GenProperties        properties;

    /**
     * Starts with empty containers and a blank patient, so the add methods work without further
     * setup.
     */
    public GenRequestFactory() {
        patient = new GenPatient();
        request = new GenRequest();
        metaData = new GenRequestMetaData();
        attachments = new GenAttachments();
        properties = new GenProperties();
    }

    public GenRequestFactory(final GenRequestMetaData metaData) {
        this();
        this.metaData = metaData;
    }


    public GenRequestFactory(final GenRequestMetaData pMetaData, final GenProperties pProperties) {
        this();
        metaData = pMetaData;
        properties = pProperties;
    }

    /**
     * The passed-in containers are kept as they are, so later add calls change the caller's
     * objects.
     */
    public GenRequestFactory(final GenRequestMetaData pMetaData, final GenProperties pProperties, final GenAttachments pAttachments) {
        this();
        metaData = pMetaData;
        properties = pProperties;
        attachments = pAttachments;
    }

    /**
     * Calls initRequestXml first, then writes the Request as formatted ISO-8859-1 XML to
     * Request.xml. The path is relative to the working directory, so each call rewrites the same
     * file, which is then returned.
     */
    public File makeRequestXml() throws JAXBException {
        initRequestXml();
        final JAXBContext jaxbContext = JAXBContext.newInstance(GenRequest.class);
        final Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

        jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        jaxbMarshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
        final File requestXml = new File("Request.xml");
        jaxbMarshaller.marshal(request, requestXml);

        return requestXml;
    }

    private String encodeRequest64(final String request) {
        final byte[] requestBytes = request.getBytes();
        final byte[] requestEncodedBytes = Base64.getEncoder().encode(requestBytes);

        try {
            return new String(requestEncodedBytes, "ISO-8859-1");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("Fehler beim erzeugen des base 64 requests", e);
        }
    }

    /**
     * Copies references only, so the request and the factory share the same attachments,
     * properties and patient objects.
     */
    private void initRequestXml() {
        request.setReferenceId(metaData.getReferenceId());
        request.setWorkflowKey(metaData.getWorkflowKey());
        request.setContentType(metaData.getContentType());
        request.setSourceSystemId(metaData.getSourceSystemId());
        request.setAttachments(attachments);
        request.setProperties(properties);
        request.setPatient(patient);
    }


    public void addProperty(final GenProperty property) {
        properties.addProperty(property);
    }

    public void addAttachment(final GenAttachment attachment) {
        attachments.addAttachment(attachment);
    }

    /**
     * Adds UserName and then Password as two separate properties; calling it twice adds
     * duplicates, because nothing checks for existing names.
     */
    public void addAccountDataProperty(final String username, final String password) {
        final GenProperty usernameProperty = new GenProperty(PROPERTY_NAME_USERNAME, username);
        properties.addProperty(usernameProperty);

        final GenProperty passwordProperty = new GenProperty(PROPERTY_NAME_PASSWORD, password);
        properties.addProperty(passwordProperty);
    }

    /**
     * Replaces the patient rather than adding one, since a request holds a single Patient element.
     */
    public void addPatient(final GenPatient pPatient) {
        patient = pPatient;
    }

    /**
     * Marshals the filter on its own with an ISO-8859-1 XML declaration, Base64-encodes that text
     * and appends it as a Filter property. A filter with one entry, for example, becomes one
     * property whose value is the encoded Filter document.
     */
    public void addFilter(final GenFilter filter) throws JAXBException {
        final JAXBContext jaxbContext = JAXBContext.newInstance(GenFilter.class);
        final Marshaller marshaller = jaxbContext.createMarshaller();

        marshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");

        final StringWriter writer = new StringWriter();
        marshaller.marshal(filter, writer);
        final String filterString = writer.toString();
        final String filterBase64 = encodeFilterBase64(filterString);
        final GenProperty filterProperty = new GenProperty(PROPERTY_NAME_FILTER, filterBase64);
        properties.addProperty(filterProperty);
    }

    private String encodeFilterBase64(final String filter) {
        // Die Bytes passen zur Kodierung, die die XML-Deklaration des Filters nennt.
        final byte[] filterBytes = filter.getBytes(StandardCharsets.ISO_8859_1);
        // getBytes has already turned characters the charset cannot map into '?'. The Base64
        // output is ASCII, so reading it back as ISO-8859-1 below loses nothing.
        final byte[] filterBase64 = org.bouncycastle.util.encoders.Base64.encode(filterBytes);


        try {
            return new String(filterBase64, "ISO-8859-1");
        } catch (final UnsupportedEncodingException e) {
            throw new RuntimeException("Fehler beim Erzeugen eines Base64-Tokens.", e);
        }
    }

    public GenAttachments getAttachments() {
        return attachments;
    }

    public void setAttachments(final GenAttachments pAttachments) {
        attachments = pAttachments;
    }

    public GenProperties getProperties() {
        return properties;
    }

    public void setProperties(final GenProperties pProperties) {
        properties = pProperties;
    }

    public GenRequestMetaData getMetaData() {
        return metaData;
    }

    public void setMetaData(final GenRequestMetaData pMetaData) {
        metaData = pMetaData;
    }

    /**
     * Returns the live request object; its fields reflect the factory only after makeRequestXml
     * has run.
     */
    public GenRequest getRequest() {
        return request;
    }

    public void setRequest(final GenRequest pRequest) {
        request = pRequest;
    }


}
