package com.tf.calc.dlgs;

import com.tf.chart.ChartContext;
import com.tf.chart.ChartPanel;
import com.tf.chart.control.ChartController;
import com.tf.chart.ui.dialogs.ChartDialogModel;
import com.tf.chart.ui.dialogs.ChartDialogPage;
import com.tf.chart.ui.dialogs.ChartPreview;
import com.tf.chart.ui.dialogs.ChartPreviewPanel;
import com.tf.chartview.AbstractChart;
import com.tf.chartview.model.doc.ChartDocument;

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
		// both tabs preview the working copy, which their controllers edit
		if (workingChart instanceof ChartPanel) {
			rangeTab.setChartPanel(new ChartPreviewPanel((ChartPanel) workingChart));
			seriesTab.setChart(new ChartPreview((ChartPanel) workingChart));
		}
	}

	public void setControllers(ChartController original, ChartController working) {
		super.setControllers(original, working);
		rangeTab.setControllers(original, working);
		seriesTab.setControllers(original, working);
	}

	/**
	 * Fills both tabs from the working chart; a new chart takes the sheet's selection as its data
	 * range here.
	 */
	public void populate() {
		rangeTab.applyChanges();
		seriesTab.updateView();
	}

	/**
	 * Valid when the range typed in the field applies (commitRange, as on leaving the field; a
	 * formula error shows its message), the field parses, and no tab shows a message about its
	 * range or series.
	 */
	public boolean validateInput() {
		if (!rangeTab.commitIfChanged() || !rangeTab.isRangeParsed()) {
			return false;
		}
		return !rangeTab.isEditingRange() && !seriesTab.hasPendingState();
	}

	/**
	 * Commits a range still being typed, then gives the chart the series of the working copy (the
	 * tabs edit the working copy).
	 */
	public boolean applyLocation() {
		if (!rangeTab.commitIfChanged()) {
			return false;
		}
		if (getChartContext() instanceof AbstractChart && getWorkingContext() instanceof AbstractChart
				&& getChartContext() != getWorkingContext()) {
			AbstractChart chart = (AbstractChart) getChartContext();
			chart.setChartDocument((ChartDocument) ((AbstractChart) getWorkingContext()).getChartDocument().clone());
			if (chart instanceof ChartPanel) {
				((ChartPanel) chart).refresh();
			}
		}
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
