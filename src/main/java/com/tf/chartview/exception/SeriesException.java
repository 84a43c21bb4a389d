package com.tf.chartview.exception;

/**
 * A data series could not be added, removed or rebuilt.
 */
public class SeriesException extends ChartException {

	public SeriesException() {
	}

	public SeriesException(String message) {
		super(message);
	}
}
