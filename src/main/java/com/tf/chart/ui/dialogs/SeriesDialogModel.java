package com.tf.chart.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.tf.chart.ChartDocument;
import com.tf.chart.ui.ChartUIResourceManager;

/**
 * The content of the chart options page: a preview of the working chart and the axes the chart
 * is to show (set by the page's axis check boxes).
 */
public class SeriesDialogModel extends JPanel implements ChartDialogModel {

	private final ChartDocument chart;
	private final ChartDocument workingChart;
	private final int[] axisModes = new int[3];
	private final JLabel[] axisLabels = new JLabel[3];
	private final ChartPreview preview = new ChartPreview();

	public SeriesDialogModel(ChartDocument chart, ChartDocument workingChart) {
		super(new BorderLayout(8, 8));
		this.chart = chart;
		this.workingChart = workingChart;
		Object w = workingChart;
		if (w instanceof com.tf.chartview.ChartView) {
			preview.setChart((com.tf.chartview.ChartView) w);
		}
		add(preview, BorderLayout.CENTER);
		JPanel axes = new JPanel(new GridLayout(3, 1, 0, 2));
		axes.setBorder(BorderFactory.createTitledBorder(ChartUIResourceManager.getString(63)));
		for (int i = 0; i < 3; i++) {
			axisLabels[i] = new JLabel();
			axes.add(axisLabels[i]);
		}
		add(axes, BorderLayout.EAST);
		updateLabels();
	}

	public ChartDocument getChart() {
		return chart;
	}

	public ChartDocument getWorkingChart() {
		return workingChart;
	}

	public boolean hasAxisOptions() {
		return true;
	}

	public void setAxisMode(int axis, int mode) {
		axisModes[axis] = mode;
		updateLabels();
		showAxis(chart, axis, mode != 0);
		showAxis(workingChart, axis, mode != 0);
		preview.repaint();
	}

	/** Shows or hides the category (0) or value (1) axis of every group of the chart. */
	private static void showAxis(Object chart, int axis, boolean visible) {
		if (!(chart instanceof com.tf.chartview.ChartView) || axis > 1) {
			return;
		}
		com.tf.chartview.model.doc.ChartDocument doc = ((com.tf.chartview.ChartView) chart).getChartDocument();
		if (doc == null) {
			return;
		}
		for (int i = 0; i < doc.getChartGroups().size(); i++) {
			com.tf.chartview.model.doc.ChartGroup group = doc.getChartGroup(i);
			com.tf.chartview.model.doc.ChartGroup.Axis a = axis == 0 ? group.getXAxis() : group.getYAxis();
			if (a != null) {
				a.setVisible(visible);
			}
		}
		if (chart instanceof java.awt.Component) {
			((java.awt.Component) chart).repaint();
		}
	}

	/** The style of an axis: 0 hidden, otherwise shown in that style. */
	public int getAxisMode(int axis) {
		return axisModes[axis];
	}

	private void updateLabels() {
		for (int i = 0; i < 3; i++) {
			axisLabels[i].setText(ChartUIResourceManager.getString(60 + i) + ": "
					+ ChartUIResourceManager.getString(axisModes[i] == 0 ? 64 : 65));
		}
	}

	public void populate() {
		preview.repaint();
	}
}
