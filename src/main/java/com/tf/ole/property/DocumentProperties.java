package com.tf.ole.property;

import java.util.Date;

import com.tf.ccdoc.BookProperties;

/**
 * The properties of a document as stored in its summary and document summary property sets:
 * title, subject, author, keywords, comments and category (inherited), revision, manager, company,
 * last author, program name, template, and the creation, save and print dates.
 * A new set takes the current time as its creation date.
 */
public class DocumentProperties extends BookProperties {

	private String revision;
	private String manager = "";
	private String company = "";
	private String lastAuthor = "";
	private String programName;
	private String template;
	private Date createDate;
	private Date modifyDate;
	private Date lastPrinted;
	private SummaryProperties summary;

	public DocumentProperties() {
		createDate = new Date();
	}

	/** The revision number as text, or null when none is recorded. */
	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = nonNull(manager);
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = nonNull(company);
	}

	public String getLastAuthor() {
		return lastAuthor;
	}

	public void setLastAuthor(String lastAuthor) {
		this.lastAuthor = nonNull(lastAuthor);
	}

	/** The name of the program that wrote the document, or null. */
	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/** The template the document was made from, or null. */
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public Date getCreateDate() {
		return copy(createDate);
	}

	public void setCreateDate(Date date) {
		this.createDate = copy(date);
	}

	public Date getModifyDate() {
		return copy(modifyDate);
	}

	public void setModifyDate(Date date) {
		this.modifyDate = copy(date);
	}

	/** The time the document was last saved. */
	public void setLastModified(Date date) {
		setModifyDate(date);
	}

	/** Before a save: the current user becomes the last author. */
	public void markUpdated() {
		super.markUpdated();
		setLastAuthor(getUserName());
	}

	public Date getLastPrinted() {
		return copy(lastPrinted);
	}

	public void setLastPrinted(Date date) {
		this.lastPrinted = copy(date);
	}

	/** The summary view of these properties; both share the same values. */
	public synchronized SummaryProperties getSummaryProperties() {
		if (summary == null) {
			summary = new SummaryProperties(this);
		}
		return summary;
	}

	/** Copies every value of other into this set. */
	public void copyFrom(DocumentProperties other) {
		setTitle(other.getTitle());
		setSubject(other.getSubject());
		setAuthor(other.getAuthor());
		setCategory(other.getCategory());
		setKeywords(other.getKeywords());
		setComments(other.getComments());
		revision = other.revision;
		manager = other.manager;
		company = other.company;
		lastAuthor = other.lastAuthor;
		programName = other.programName;
		template = other.template;
		createDate = copy(other.createDate);
		modifyDate = copy(other.modifyDate);
		lastPrinted = copy(other.lastPrinted);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	private static Date copy(Date d) {
		return d == null ? null : new Date(d.getTime());
	}
}
