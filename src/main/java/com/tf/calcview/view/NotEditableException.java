package com.tf.calcview.view;

/**
 * Thrown when a change needs an editable view but the view is read-only.
 */
public class NotEditableException extends RuntimeException {

	public NotEditableException() {
	}

	public NotEditableException(String message) {
		super(message);
	}
}
