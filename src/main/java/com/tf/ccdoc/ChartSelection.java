package com.tf.ccdoc;

/**
 * A selection that is a chart.
 */
public interface ChartSelection {

	/** The selected chart. */
	Object getChart();
}
