package com.tf.chartview.exception;

/**
 * The range has a shape the chart cannot use, such as a block where a single row or column is needed.
 */
public class InvalidRangeException extends ChartRangeException {

	public InvalidRangeException() {
	}

	public InvalidRangeException(String message) {
		super(message);
	}
}
