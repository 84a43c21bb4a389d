package com.tf.chartview.exception;

/**
 * Base of the checked exceptions of the chart model and its controllers.
 */
public class ChartException extends Exception {

	public ChartException() {
	}

	public ChartException(String message) {
		super(message);
	}
}
