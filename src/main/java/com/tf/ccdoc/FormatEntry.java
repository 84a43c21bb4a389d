/*
 * Pairs a book's number format index with its format code; copies come from clone, and the text
 * form is the code alone.
 */
package com.tf.ccdoc;

/**
 * A number format entry of a book: its index and format code.
 */
public class FormatEntry implements Cloneable {

	private int index;
	private String code;

	public FormatEntry(int index, String code) {
		this.index = index;
		this.code = code;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so this branch only satisfies the checked exception.
			throw new InternalError(e.toString());
		}
	}

	public String toString() {
		return code;
	}
}
