/*
 * Keeps the document summary strings, including the subject, and never holds null: every setter
 * maps null to an empty string.
 */
package com.tf.ccdoc;

/**
 * The summary properties of a document: title, author, category, keywords and comments.
 */
public class SummaryInfo {

	/**
	 * All fields start as empty strings, so each getter returns a non-null value even before
	 * anything is set.
	 */
	private String title = "";
	private String subject = "";
	private String author = "";
	private String category = "";
	private String keywords = "";
	private String comments = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = nonNull(title);
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = nonNull(subject);
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = nonNull(author);
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = nonNull(category);
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = nonNull(keywords);
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = nonNull(comments);
	}

	/**
	 * Turns null into "" so a cleared property reads as empty text.
	 */
	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
