/*
 * Property handler that casts the controller to SeriesController and the value to CellRange, then
 * sets that range as the data range rather than appending it.
 */
package com.tf.calc.chart;

import com.tf.ccdoc.CellRange;
import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;

/**
 * Passes a data range to the series controller.
 */
public class ChartDataSetter extends ControlPropertyHandler {

	public void setProperty(ChartController control, Object value) {
		SeriesController seriesController = (SeriesController) control;
		CellRange range = (CellRange) value;
		seriesController.setDataRange(range);
	}
}
