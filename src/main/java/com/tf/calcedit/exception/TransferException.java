package com.tf.calcedit.exception;

/**
 * Data could not be transferred to or from the clipboard.
 */
public class TransferException extends ClipboardException {

	private static final long serialVersionUID = 1L;

	public TransferException() {
		super();
	}

	public TransferException(String message) {
		super(message);
	}
}
