package com.tf.calcedit.exception;

/**
 * The edit can go on, but only after the user confirms it (for example, pasting over data).
 */
public class EditWarningException extends EditException {

	private static final long serialVersionUID = 1L;

	public EditWarningException() {
		super();
	}

	public EditWarningException(String message) {
		super(message);
	}
}
