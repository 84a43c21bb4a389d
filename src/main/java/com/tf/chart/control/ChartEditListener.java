package com.tf.chart.control;

/**
 * Told about the edits of a chart controller.
 */
public interface ChartEditListener {

	void chartEdited(ChartEditEvent event);
}
