package com.tf.ccdoc;

/**
 * A name of a linked book or an add-in function, with its formula data (may be null).
 */
public class ExternalName extends NameRecord implements LinkedName {

	public ExternalName(String name, byte[] data) {
		super(name, data, (short) 0);
	}

	public ExternalName(String name, byte[] data, short options) {
		super(name, data, options);
	}

	public byte[] getData() {
		return getFormula();
	}
}
