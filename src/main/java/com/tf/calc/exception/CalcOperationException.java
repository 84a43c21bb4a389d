package com.tf.calc.exception;

/**
 * An insert, delete or fill of cells could not be carried out on the given ranges.
 */
public class CalcOperationException extends CalcException {

	private static final long serialVersionUID = 1L;

	public CalcOperationException() {
		super("INVALID_OPERATION");
	}

	public CalcOperationException(String key) {
		super(key);
	}
}
