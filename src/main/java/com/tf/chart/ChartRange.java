package com.tf.chart;

import com.tf.ccdoc.CellRange;

/**
 * A chart seen through its source data range.
 */
public interface ChartRange {

	/** The range the series of the chart were taken from, or null for a chart without data. */
	CellRange getSourceRange();
}
