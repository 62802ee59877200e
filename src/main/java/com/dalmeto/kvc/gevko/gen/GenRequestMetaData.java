/*
 * Carries the source system id, content type, workflow key and reference id that initRequestXml
 * copies into a GenRequest; it is not a JAXB type itself.
 */
package com.dalmeto.kvc.gevko.gen;

public class GenRequestMetaData {

	/**
	 * These defaults match GenRequest's, so constructors that omit these two values keep them.
	 */
	private String sourceSystemId = "e2bcf602-4844-4f5b-a6e0-9a6d2517df46";
	private String contentType    = "eImpfpass";
	private String workflowKey;
	private String referenceId;

	public GenRequestMetaData(){
	}

	/**
	 * Leaves the source system id and the content type at their defaults.
	 */
	public GenRequestMetaData(final String pWorkflowKey, final String pReferenceId){
		workflowKey = pWorkflowKey;
		referenceId = pReferenceId;
	}

	/**
	 * Takes all four values; passing null here makes initRequestXml write null into the request,
	 * which drops those elements.
	 */
	public GenRequestMetaData(final String pSourceSystemId, final String pContentType, final String pWorkflowKey, final String pReferenceId) {
		sourceSystemId = pSourceSystemId;
		contentType = pContentType;
		workflowKey = pWorkflowKey;
		referenceId = pReferenceId;
	}

	public String getSourceSystemId() {
		return sourceSystemId;
	}

	public void setSourceSystemId(final String pSourceSystemId) {
		sourceSystemId = pSourceSystemId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(final String pContentType) {
		contentType = pContentType;
	}

	public String getWorkflowKey() {
		return workflowKey;
	}

	public void setWorkflowKey(final String pWorkflowKey) {
		workflowKey = pWorkflowKey;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setReferenceId(final String pReferenceId) {
		referenceId = pReferenceId;
	}


}
