package com.tf.calcedit.exception;

/**
 * A name used by the edit is not valid.
 */
public class NameErrorException extends EditException {

	private static final long serialVersionUID = 1L;

	public NameErrorException() {
		super();
	}

	public NameErrorException(String message) {
		super(message);
	}
}
