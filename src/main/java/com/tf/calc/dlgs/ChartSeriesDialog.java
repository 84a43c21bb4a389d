package com.tf.calc.dlgs;

import com.tf.chart.ChartDocument;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.AbstractChartDialog;
import com.tf.chart.ui.dialogs.ChartDialogModel;
import com.tf.chart.ui.dialogs.ChartSelection;
import com.tf.chart.ui.dialogs.SeriesDialogModel;

import java.awt.Frame;

/**
 * Chart dialog whose axis handlers and preset all pass 2 to the axis editor, where
 * ChartTrendDialog mostly passes 1.
 */
public class ChartSeriesDialog extends AbstractChartDialog {

	/**
	 * Creates a new dialog.
	 * 
	 * @param parent
	 *            the owner frame
	 * @param book
	 *            the chart
	 * @param model
	 *            the chart model
	 * @param currentSeries
	 *            the current selection
	 */
	public ChartSeriesDialog(Frame parent, ChartDocument book,
			ChartDocument model, ChartSelection currentSeries) {
		super(parent, book, model, currentSeries);
	}

	/**
	 * @see AbstractChartDialog#createDialogModel()
	 */
	protected ChartDialogModel createDialogModel() {
		// The dialog model is a SeriesDialogModel built from the chart and its model.
		return new SeriesDialogModel(getChart(), getChartModel());
	}

	/**
	 * X-axis button handler.
	 */
	protected void onAxisX() {
		axisEditor.editXAxis(2);
	}

	/**
	 * Y-axis button handler.
	 */
	protected void onAxisY() {
		axisEditor.editYAxis(2);
	}

	/**
	 * Second Y-axis button handler.
	 */
	protected void onAxisZ() {
		axisEditor.editSecondYAxis(2);
	}

	/**
	 * @see AbstractChartDialog#getDialogTitle()
	 */
	protected String getDialogTitle() {
		return ChartUIResourceManager
				.getString(8);
	}

	protected void applyPreset() {
		axisEditor.applyDefaults(2);
	}
}
