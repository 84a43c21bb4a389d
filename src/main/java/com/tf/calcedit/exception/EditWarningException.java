package com.tf.calcedit.exception;

/**
 * The edit can go on, but only after the user confirms it (for example, pasting over data). It is
 * unchecked, since the commands' execute declares no exceptions and the paste actions catch it
 * from there.
 */
public class EditWarningException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public EditWarningException() {
		super();
	}

	public EditWarningException(String message) {
		super(message);
	}
}
