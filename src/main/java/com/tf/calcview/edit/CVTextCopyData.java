package com.tf.calcview.edit;

/**
 * Text read from the clipboard (plain text or HTML) for a paste.
 */
public class CVTextCopyData extends CVEditData {

	private final String text;

	public CVTextCopyData(String text) {
		super(0, 0);
		this.text = text;
	}

	public Object getData() {
		return text;
	}

	public String getText() {
		return text;
	}
}
