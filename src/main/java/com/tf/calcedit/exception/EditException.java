package com.tf.calcedit.exception;

/**
 * An edit of the sheet could not be carried out. The flags tell the cell editor how to retry the
 * input that failed: whether an empty entry is allowed and whether it was an array (matrix) entry.
 */
public class EditException extends Exception {

	private static final long serialVersionUID = 1L;

	private boolean emptyAllowed;
	private boolean matrix;

	public EditException() {
		super();
	}

	public EditException(String message) {
		super(message);
	}

	public EditException(String message, Throwable cause) {
		super(message, cause);
	}

	public EditException(boolean emptyAllowed, boolean matrix) {
		super();
		this.emptyAllowed = emptyAllowed;
		this.matrix = matrix;
	}

	/** Whether the failed input may be applied again with empty cells allowed. */
	public boolean isEmptyAllowed() {
		return emptyAllowed;
	}

	public void setEmptyAllowed(boolean emptyAllowed) {
		this.emptyAllowed = emptyAllowed;
	}

	/** Whether the failed input was an array formula over the selection. */
	public boolean isMatrix() {
		return matrix;
	}

	public void setMatrix(boolean matrix) {
		this.matrix = matrix;
	}
}
