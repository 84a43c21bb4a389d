/*
 * Property handler that unpacks a ChartArgs value, using its index and range but not its text, and
 * removes that range at that index; ChartRangeException reaches the caller.
 */
package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;
import com.tf.chartview.exception.ChartRangeException;

/**
 * Removes a data point range.
 */
public class ChartRangeRemover extends ControlPropertyHandler{

	/**
	 * Remove the data point range.
	 */
	public void setProperty(ChartController control, Object value)
			throws ChartRangeException {
		ChartArgs arg = (ChartArgs)value;
		SeriesController cc = (SeriesController)control;
		cc.removeRange(arg.index, arg.range);
	}
}
