package com.tf.ole.property;

import java.util.Date;

/**
 * The summary part of a document's properties (keywords, comments and the dates). It reads and
 * writes the DocumentProperties it was made for, so a change made through either shows in both.
 */
public class SummaryProperties {

	private final DocumentProperties properties;

	/** Summary properties of their own, over a new property set. */
	public SummaryProperties() {
		this(new DocumentProperties());
	}

	public SummaryProperties(DocumentProperties properties) {
		if (properties == null) {
			throw new IllegalArgumentException("properties");
		}
		this.properties = properties;
	}

	public DocumentProperties getDocumentProperties() {
		return properties;
	}

	public String getKeywords() {
		return properties.getKeywords();
	}

	public void setKeywords(String keywords) {
		properties.setKeywords(keywords);
	}

	public String getComments() {
		return properties.getComments();
	}

	public void setComments(String comments) {
		properties.setComments(comments);
	}

	public Date getCreateDate() {
		return properties.getCreateDate();
	}

	public void setCreateDate(Date date) {
		properties.setCreateDate(date);
	}

	public Date getModifyDate() {
		return properties.getModifyDate();
	}

	public void setModifyDate(Date date) {
		properties.setModifyDate(date);
	}

	public Date getLastPrinted() {
		return properties.getLastPrinted();
	}

	public void setLastPrinted(Date date) {
		properties.setLastPrinted(date);
	}
}
