package com.tf.calcedit.exception;

/**
 * The clipboard data holds no content of the wanted kind.
 */
public class NoDataException extends ClipboardException {

	private static final long serialVersionUID = 1L;

	public NoDataException() {
		super();
	}

	public NoDataException(String message) {
		super(message);
	}
}
