/*
 * Property handler that casts the controller to LabelController and the value to String and passes
 * it to setLabel; a non-String value throws ClassCastException.
 */
package com.tf.calc.chart;

import com.tf.chart.control.ChartController;
import com.tf.chart.control.ControlPropertyHandler;
import com.tf.chart.control.LabelController;

/**
 * Passes a label value to the label controller.
 */
public class ControlLabelHandler extends ControlPropertyHandler {

	public void setProperty(ChartController control, Object value) {
		LabelController labelControl = ((LabelController) control);
		labelControl.setLabel((String) value);
	}

}
