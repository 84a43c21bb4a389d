package com.tf.calcedit.exception;

/**
 * An edit of the book's names, sheets or structure failed.
 */
public class CalcEditException extends EditException {

	private static final long serialVersionUID = 1L;

	public CalcEditException() {
		super();
	}

	public CalcEditException(String message) {
		super(message);
	}
}
