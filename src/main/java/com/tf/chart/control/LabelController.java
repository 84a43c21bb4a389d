package com.tf.chart.control;

import com.tf.chartview.exception.ChartException;

/**
 * A controller of a text of a chart with two forms: a label and a text.
 */
public interface LabelController extends ChartEditController {

	void setLabel(String label);

	void setText(String text) throws ChartException;
}
