package com.tf.xcom.format;

/**
 * Thrown when a number format code or a serial date cannot be handled.
 */
public class FormatException extends Exception {

	public FormatException() {
		super();
	}

	public FormatException(String message) {
		super(message);
	}
}
