package com.tf.chart.action;

import com.tf.chart.Chart;

import javax.swing.AbstractAction;

/**
 * An action on one chart.
 */
public abstract class ChartAction extends AbstractAction {

	private final Chart chart;

	public ChartAction(Chart chart) {
		this.chart = chart;
	}

	public Chart getChart() {
		return chart;
	}
}
