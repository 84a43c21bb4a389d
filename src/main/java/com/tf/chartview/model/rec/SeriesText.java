/*
 * Holds one literal text together with a short id and a separately stored one-byte length, which
 * setText does not update.
 */
package com.tf.chartview.model.rec;

/**
 * A literal text, such as the name of a data series typed by the user.
 */
public class SeriesText implements Cloneable {

	private short id;
	private byte textLength;
	private String text;

	public SeriesText() {
	}

	public SeriesText(String text) {
		setText(text);
		// The length is the text's character count cast to a byte, or 0 for a null text.
		setTextLength((byte) (text == null ? 0 : text.length()));
	}

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}

	public byte getTextLength() {
		return textLength;
	}

	public void setTextLength(byte textLength) {
		this.textLength = textLength;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	/**
	 * A null text prints as an empty string.
	 */
	public String toString() {
		return text == null ? "" : text;
	}
}
