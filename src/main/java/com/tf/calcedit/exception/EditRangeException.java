package com.tf.calcedit.exception;

/**
 * The range of an edit is not valid for it.
 */
public class EditRangeException extends EditException {

	private static final long serialVersionUID = 1L;

	public EditRangeException() {
		super();
	}

	public EditRangeException(String message) {
		super(message);
	}
}
