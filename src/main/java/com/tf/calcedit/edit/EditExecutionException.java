package com.tf.calcedit.edit;

/**
 * Thrown when an edit command cannot run on its data.
 */
public class EditExecutionException extends RuntimeException {

	public EditExecutionException() {
	}

	public EditExecutionException(String message) {
		super(message);
	}

	public EditExecutionException(Throwable cause) {
		super(cause);
	}
}
