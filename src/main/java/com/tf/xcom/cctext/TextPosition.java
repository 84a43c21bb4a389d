package com.tf.xcom.cctext;

/**
 * One run of rich text: the character offset where it starts and the index of its font (format)
 * in the book's table. A run lasts until the start of the next one.
 */
public class TextPosition implements Cloneable {

	private short start;
	private short fontIndex;

	public TextPosition(short start, short fontIndex) {
		this.start = start;
		this.fontIndex = fontIndex;
	}

	public short getStart() {
		return start;
	}

	public void setStart(short start) {
		this.start = start;
	}

	public short getFontIndex() {
		return fontIndex;
	}

	public void setFontIndex(short fontIndex) {
		this.fontIndex = fontIndex;
	}

	public Object clone() {
		return new TextPosition(start, fontIndex);
	}

	public boolean equals(Object o) {
		if (!(o instanceof TextPosition)) {
			return false;
		}
		TextPosition p = (TextPosition) o;
		return p.start == start && p.fontIndex == fontIndex;
	}

	public int hashCode() {
		return start * 31 + fontIndex;
	}

	public String toString() {
		return start + ":" + fontIndex;
	}
}
