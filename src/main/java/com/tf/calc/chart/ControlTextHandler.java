/*
 * Property handler that casts the controller to LabelController and passes the String value to
 * setText; a ChartException from the controller is passed on, not caught.
 */
package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.LabelController;
import com.tf.chartview.exception.ChartException;

/**
 * Passes a text value to the label controller.
 */
public class ControlTextHandler extends ControlPropertyHandler {

	public void setProperty(ChartController control, Object value)
			throws ChartException {
		LabelController labelControl = ((LabelController) control);
		labelControl.setText((String) value);
	}
	
}
