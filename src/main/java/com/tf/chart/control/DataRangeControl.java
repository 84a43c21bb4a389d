package com.tf.chart.control;

import com.tf.ccdoc.CellRange;
import com.tf.chartview.exception.InvalidRangeException;
import com.tf.chartview.exception.NoDataException;

/**
 * Edits the source data range of a chart and whether its series run along rows or columns.
 */
public interface DataRangeControl extends ChartController {

	/** The source range of the series, or null when they do not form one range. */
	CellRange getDataRange();

	/** Takes the series from the range, one per row when rowOriented, else one per column. */
	void setDataRange(CellRange range, boolean rowOriented) throws InvalidRangeException, NoDataException;

	boolean isSeriesInRows();

	void setSeriesInRows(boolean rows) throws InvalidRangeException, NoDataException;
}
