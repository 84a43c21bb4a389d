package com.tf.calc.formula;

/**
 * A logical value given to a function as a constant of the formula, as opposed to one read from
 * a cell: COUNT counts such values.
 */
public final class BOOLEAN {

	public static final BOOLEAN TRUE = new BOOLEAN(true);
	public static final BOOLEAN FALSE = new BOOLEAN(false);

	private final boolean value;

	private BOOLEAN(boolean value) {
		this.value = value;
	}

	public static BOOLEAN valueOf(boolean value) {
		return value ? TRUE : FALSE;
	}

	public boolean booleanValue() {
		return value;
	}

	public String toString() {
		return value ? "TRUE" : "FALSE";
	}
}
