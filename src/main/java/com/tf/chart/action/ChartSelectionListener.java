package com.tf.chart.action;

import com.tf.chartview.view2.ChartSelection;

/**
 * Told when the selected chart changes.
 */
public interface ChartSelectionListener {

	void onSelectionChanged(ChartSelection selection);
}
