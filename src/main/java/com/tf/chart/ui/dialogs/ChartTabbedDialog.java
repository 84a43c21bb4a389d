package com.tf.chart.ui.dialogs;

import java.awt.Frame;

import com.tf.chart.Chart;

/**
 * A wizard page whose content works on the chart and its working copy (the location page).
 */
public abstract class ChartTabbedDialog extends ChartWizardDialog {

	private final Chart chart;
	private final Chart workingChart;
	private ChartDialogContent content;

	protected ChartTabbedDialog(Frame owner, Chart chart, Chart workingChart, ChartDialogHandler handler) {
		super(owner, chart, workingChart, handler);
		this.chart = chart;
		this.workingChart = workingChart;
		content = createContent();
		setPanel(content);
	}

	/** The content of the page. */
	protected abstract ChartDialogContent createContent();

	public Chart getChart() {
		return chart;
	}

	public Chart getWorkingChart() {
		return workingChart;
	}

	public ChartDialogContent getContent() {
		return content;
	}
}
