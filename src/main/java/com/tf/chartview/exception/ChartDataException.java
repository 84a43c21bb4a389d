package com.tf.chartview.exception;

/**
 * The chart data is incomplete for its type, such as a bubble chart without bubble sizes.
 */
public class ChartDataException extends SeriesDataException {

	public ChartDataException() {
	}

	public ChartDataException(String message) {
		super(message);
	}
}
