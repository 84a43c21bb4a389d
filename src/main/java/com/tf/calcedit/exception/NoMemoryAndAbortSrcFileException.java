package com.tf.calcedit.exception;

/**
 * The edit was stopped because it would need more memory than there is.
 */
public class NoMemoryAndAbortSrcFileException extends EditException {

	private static final long serialVersionUID = 1L;

	public NoMemoryAndAbortSrcFileException() {
		super();
	}

	public NoMemoryAndAbortSrcFileException(String message) {
		super(message);
	}
}
