package com.tf.calc.exception;

/**
 * A sheet operation was refused. The message is the key the caller tests for
 * ("MULTIPLE_SELECTION", "NO_LIST", "INVALID_MERGED_CELL", ...); an exception made from a number
 * carries that message number as its code.
 */
public class CalcException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private int code = -1;

	public CalcException() {
		super("");
	}

	public CalcException(String key) {
		super(key != null ? key : "");
	}

	public CalcException(int code) {
		super(String.valueOf(code));
		this.code = code;
	}

	public CalcException(String key, Throwable cause) {
		super(key != null ? key : "", cause);
	}

	/** The message number, or -1 when the exception was made from a key. */
	public int getCode() {
		return code;
	}
}
