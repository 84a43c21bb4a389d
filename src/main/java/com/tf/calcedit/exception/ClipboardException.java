package com.tf.calcedit.exception;

/**
 * The clipboard holds nothing that can be pasted, or could not be read.
 */
public class ClipboardException extends EditException {

	private static final long serialVersionUID = 1L;

	public ClipboardException() {
		super();
	}

	public ClipboardException(String message) {
		super(message);
	}
}
