package com.tf.chartview.exception;

/**
 * The values of a data series do not suit the chart type.
 */
public class SeriesDataException extends SeriesException {

	public SeriesDataException() {
	}

	public SeriesDataException(String message) {
		super(message);
	}
}
