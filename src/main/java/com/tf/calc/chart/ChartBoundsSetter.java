/*
 * Property handler that passes a SeriesRangeHolder's range and row orientation to a
 * SeriesController in a single setSourceData call.
 */
package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;
import com.tf.chartview.exception.SeriesException;
import com.tf.common.debug.DebugFlags;

/**
 * Passes the source range and its orientation to the series controller.
 */
public class ChartBoundsSetter extends ControlPropertyHandler{
	
	public void setProperty(ChartController control, Object value){
		SeriesController seriesController = (SeriesController) control;
		SeriesRangeHolder holder = (SeriesRangeHolder)value;
		// A SeriesException is swallowed here and printed only when DebugFlags.DEBUG is set, so
		// the caller gets no sign that the source data was not applied.
		try {
			seriesController.setSourceData(holder.range, holder.rowOriented);
		} catch (SeriesException e) {
			if (DebugFlags.DEBUG) {
				e.printStackTrace();
			}
		}
	}
	
	
}
