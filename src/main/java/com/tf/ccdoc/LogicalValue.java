package com.tf.ccdoc;

/**
 * A logical (TRUE/FALSE) value taken from a cell, as a formula argument.
 */
public class LogicalValue {

	public static final LogicalValue TRUE = new LogicalValue(true);
	public static final LogicalValue FALSE = new LogicalValue(false);

	private final boolean value;

	public LogicalValue(boolean value) {
		this.value = value;
	}

	public static LogicalValue valueOf(boolean b) {
		return b ? TRUE : FALSE;
	}

	public boolean getBoolean() {
		return value;
	}

	public String toString() {
		return value ? "TRUE" : "FALSE";
	}
}
