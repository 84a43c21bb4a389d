package com.tf.calcedit.edit;

/**
 * Thrown when no form of the clipboard content could be pasted.
 */
public class PasteFailedException extends RuntimeException {

	public PasteFailedException() {
	}

	public PasteFailedException(Throwable cause) {
		super(cause);
	}
}
