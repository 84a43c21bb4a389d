package com.tf.calc.dlgs;

import com.tf.chart.ChartContext;
import com.tf.chart.control.ChartController;
import com.tf.chart.ui.dialogs.ChartDialogModel;
import com.tf.chart.ui.dialogs.ChartDialogPage;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;

/**
 * The source data page of the chart dialogs: the data range tab and the series tab of a chart,
 * side by side in a tabbed pane. The two tabs are linked so that a change of the range updates
 * the series and the other way round.
 */
public class ChartSourceDataDialog extends ChartDialogPage implements ChartDialogModel {

	private final Object ownerDialog;
	private TabPageChartDataRange rangeTab;
	private TabPageChartSeries seriesTab;

	/**
	 * @param chart the chart edited
	 * @param workingChart the copy the dialog previews
	 * @param ownerDialog the dialog showing this page (hidden while a range is picked)
	 */
	public ChartSourceDataDialog(ChartContext chart, ChartContext workingChart, Object ownerDialog) {
		super(chart, workingChart);
		this.ownerDialog = ownerDialog;
		rangeTab = new TabPageChartDataRange();
		seriesTab = new TabPageChartSeries();
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("Data Range", rangeTab);
		tabs.addTab("Series", seriesTab);
		setLayout(new BorderLayout());
		add(tabs, BorderLayout.CENTER);
		if (ownerDialog instanceof JDialog) {
			rangeTab.setDialog((JDialog) ownerDialog);
			seriesTab.setDialog((JDialog) ownerDialog);
		}
	}

	public void setControllers(ChartController original, ChartController working) {
		super.setControllers(original, working);
		rangeTab.setControllers(original, working);
		seriesTab.setControllers(original, working);
	}

	public void populate() {
		rangeTab.onActivated();
	}

	/** Applies the data range (the series tab edits the working chart directly). */
	public boolean applyLocation() {
		rangeTab.applyChanges();
		return true;
	}

	public Object getOwnerDialog() {
		return ownerDialog;
	}

	public TabPageChartDataRange getRangeTab() {
		return rangeTab;
	}

	public TabPageChartSeries getSeriesTab() {
		return seriesTab;
	}

	public TabPageChartDataRange getRangePanel() {
		return rangeTab;
	}

	public TabPageChartSeries getSeriesPanel() {
		return seriesTab;
	}
}
