package com.tf.chartview.exception;

/**
 * The chart type needs a different number of data series than the range gives.
 */
public class SeriesCountException extends SeriesException {

	public SeriesCountException() {
	}

	public SeriesCountException(String message) {
		super(message);
	}
}
