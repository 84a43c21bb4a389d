package com.tf.ccdoc;

/**
 * A workbook name as seen by the editing code: the name and its formula bytes.
 */
public class NameEntry extends NameRecord {

	public NameEntry(String name, byte[] formula, short options) {
		super(name, formula, options);
	}

	/** Returns the formula bytes of the name. */
	public byte[] getBytes() {
		return getFormula();
	}

	/** Replaces the formula bytes of the name. */
	public void setBytes(byte[] bytes) {
		setFormula(bytes);
	}

	/** Returns the reference the name stands for, as formula tokens. */
	public byte[] getRef() {
		return getFormula();
	}
}
