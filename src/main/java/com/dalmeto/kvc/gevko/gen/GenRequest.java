/*
 * Defines the Request root element that GenRequestFactory fills and marshals. propOrder fixes the
 * child order, and element names come from the setter annotations, so the contentType property is
 * written as Usecase.
 */
package com.dalmeto.kvc.gevko.gen;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Request")
@XmlType(propOrder = { "sourceSystemId", "contentType", "workflowKey", "patient", "referenceId", "attachments", "properties", "filter" })
public class GenRequest {

    // A null attachments or properties object is omitted from the XML, while an empty one is
    // written as an empty element.
    private GenAttachments attachments;
    private GenProperties  properties;
    private GenPatient     patient;
    private GenFilter      filter;
    // These defaults match those of GenRequestMetaData. initRequestXml overwrites both with the
    // metadata's values, so a metadata field set to null clears them as well.
    private String         sourceSystemId = "e2bcf602-4844-4f5b-a6e0-9a6d2517df46";
    private String         contentType    = "eImpfpass";
    private String         workflowKey;
    private String         referenceId;

    @XmlElement(name = "Attachments")
    public void setAttachments(final GenAttachments pAttachments) {
        attachments = pAttachments;
    }

    public GenAttachments getAttachments() {
        return attachments;
    }

    @XmlElement(name = "Properties")
    public void setProperties(final GenProperties pProperties) {
        properties = pProperties;
    }

    public GenProperties getProperties() {
        return properties;
    }

    public String getSourceSystemId() {
        return sourceSystemId;
    }

    @XmlElement(name = "SourceSystemId")
    public void setSourceSystemId(final String pSourceSystemId) {
        sourceSystemId = pSourceSystemId;
    }

    public String getContentType() {
        return contentType;
    }

    @XmlElement(name = "Usecase")
    public void setContentType(final String pContentType) {
        contentType = pContentType;
    }

    public String getWorkflowKey() {
        return workflowKey;
    }

    @XmlElement(name = "WorkflowKey")
    public void setWorkflowKey(final String pWorkflowKey) {
        workflowKey = pWorkflowKey;
    }

    public String getReferenceId() {
        return referenceId;
    }

    @XmlElement(name = "ReferenceId")
    public void setReferenceId(final String pReferenceId) {
        referenceId = pReferenceId;
    }

    // Patient sits between WorkflowKey and ReferenceId in the output, as propOrder places it.
    @XmlElement(name = "Patient")
    public void setPatient(final GenPatient pPatient) {
        patient = pPatient;
    }

    public GenPatient getPatient() {
        return patient;
    }

	// initRequestXml does not set the filter, so requests built by GenRequestFactory carry the
	// filter only as a Base64 Filter property and leave this element out.
	@XmlElement(name = "Filter")
	public void setFilter(final GenFilter pFilter) {
		filter = pFilter;
	}

	public GenFilter getFilter() {
		return filter;
	}
}
