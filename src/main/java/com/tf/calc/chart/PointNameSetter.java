package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.SeriesController;

/**
 * Sets the name of the data point with the given index.
 */
public class PointNameSetter extends ControlPropertyHandler {

	public void setProperty(ChartController control, Object value) {
		// Uses the index and text of the ChartArgs; its range is ignored.
		ChartArgs arg = (ChartArgs)value;
		SeriesController cc = (SeriesController)control;
		cc.setPointName(arg.index, arg.text);
	}

}
