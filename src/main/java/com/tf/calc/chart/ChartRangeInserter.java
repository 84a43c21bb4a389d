/*
 * Property handler that unpacks a ChartArgs value, using its index and range but not its text, and
 * inserts that range at that index; ChartRangeException reaches the caller.
 */
package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;
import com.tf.chartview.exception.ChartRangeException;

/**
 * Inserts a data point range.
 */
public class ChartRangeInserter extends ControlPropertyHandler{

	/**
	 * Insert the data point range.
	 */
	public void setProperty(ChartController control, Object value)
			throws ChartRangeException {
		ChartArgs arg = (ChartArgs)value;
		SeriesController cc = (SeriesController)control;
		cc.insertRange(arg.index, arg.range);
	}
}
