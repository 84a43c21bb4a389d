/*
 * Property handler that unboxes an Integer value as a series index and asks the SeriesController
 * to select that series.
 */
package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;
import com.tf.chartview.exception.SeriesException;
import com.tf.common.debug.DebugFlags;

/**
 * Selects the data series with the given index.
 */
public class ChartIndexSelector extends ControlPropertyHandler {
	public void setProperty(ChartController control, Object value)  {
		SeriesController chartSeriesController = (SeriesController) control;
		Integer index = (Integer) value;
		// The value must be a non-null Integer; a SeriesException from selection is printed only
		// under DebugFlags.DEBUG and is not rethrown.
		try {
			chartSeriesController.selectSeries(index.intValue());
		} catch (SeriesException e) {
			if (DebugFlags.DEBUG) {
				e.printStackTrace();
			}
		}
	}
}
