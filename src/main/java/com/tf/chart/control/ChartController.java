package com.tf.chart.control;

/**
 * A controller that edits one chart.
 */
public interface ChartController {

	com.tf.chart.Chart getChart();
}
