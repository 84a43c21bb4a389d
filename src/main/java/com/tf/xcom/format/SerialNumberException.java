package com.tf.xcom.format;

/**
 * Thrown when a date or time lies outside the serial number range of the date system.
 */
public class SerialNumberException extends FormatException {

	public SerialNumberException() {
		super();
	}

	public SerialNumberException(String message) {
		super(message);
	}
}
