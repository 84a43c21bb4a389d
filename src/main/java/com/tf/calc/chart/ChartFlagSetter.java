/*
 * Property handler that unboxes a Boolean value and passes it to the SeriesController as its row
 * orientation.
 */
package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;
import com.tf.chartview.exception.SeriesException;
import com.tf.common.debug.DebugFlags;

/**
 * Passes a boolean orientation value to the series controller.
 */
public class ChartFlagSetter extends ControlPropertyHandler{
	
	public void setProperty(ChartController control, Object value) {
		SeriesController seriesController = (SeriesController) control;
		// A null value throws NullPointerException when unboxed below, and the SeriesException
		// catch does not handle it.
		Boolean rowOriented = ((Boolean) value);
		// Failures are printed only under DebugFlags.DEBUG and are otherwise dropped.
		try {
			seriesController.setRowOriented(rowOriented.booleanValue());
		} catch (SeriesException e) {
			if (DebugFlags.DEBUG) {
				e.printStackTrace();
			}
		}
	}

}
