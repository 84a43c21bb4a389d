package com.tf.chartview.exception;

/**
 * The chart has no data to show.
 */
public class NoDataException extends ChartException {

	public NoDataException() {
	}

	public NoDataException(String message) {
		super(message);
	}
}
