package com.tf.chart.action;

import javax.swing.Action;

/**
 * The actions of a chart, by key (ChartActionKeys).
 */
public interface ChartActionSupport {

	/** The action of the key, or null. */
	Action getAction(String key);

	/** Enables and disables the actions for the chart's current state. */
	void update();
}
