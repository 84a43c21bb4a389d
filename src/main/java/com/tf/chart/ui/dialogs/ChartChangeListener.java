package com.tf.chart.ui.dialogs;

import java.util.EventListener;

/**
 * Told when a chart page changed the chart (series added, removed or edited).
 */
public interface ChartChangeListener extends EventListener {

	void applyChartChanges();
}
