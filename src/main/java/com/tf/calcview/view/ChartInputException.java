package com.tf.calcview.view;

/**
 * Thrown when a value typed into a chart dialog is not valid.
 */
public class ChartInputException extends RuntimeException {

	public ChartInputException() {
	}

	public ChartInputException(String message) {
		super(message);
	}
}
