package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;
import com.tf.chartview.exception.ChartRangeException;

/**
 * Change the range for the current data point.
 */
public class PointRangeSetter extends ControlPropertyHandler {

	/**
	 * Update the data point range.
	 */
	public void setProperty(ChartController control, Object value)
			throws ChartRangeException {
		// The value must be a ChartArgs. Only its index and range are passed on, and its text is
		// ignored.
		ChartArgs arg = (ChartArgs)value;
		SeriesController cc = (SeriesController)control;
		cc.setPointRange(arg.index, arg.range);
	}
}
