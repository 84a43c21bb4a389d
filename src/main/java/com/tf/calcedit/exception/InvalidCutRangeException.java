package com.tf.calcedit.exception;

/**
 * The range to cut crosses merged cells or array formulas.
 */
public class InvalidCutRangeException extends EditException {

	private static final long serialVersionUID = 1L;

	public InvalidCutRangeException() {
		super();
	}

	public InvalidCutRangeException(String message) {
		super(message);
	}
}
