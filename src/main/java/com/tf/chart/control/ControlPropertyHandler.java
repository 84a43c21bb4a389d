package com.tf.chart.control;

import com.tf.chartview.exception.ChartException;

/**
 * Sets one property of a chart through its controller. ChartCommandRegistry keeps one handler per
 * command name, so an edit can be applied again to another chart, undone or redone from the
 * values of its event.
 */
public abstract class ControlPropertyHandler {

	public abstract void setProperty(ChartController control, Object value) throws ChartException;
}
