package com.tf.calc.dlgs;

import com.tf.chart.ChartDocument;
import com.tf.chart.ui.ChartUIResourceManager;
import com.tf.chart.ui.dialogs.AbstractChartDialog;
import com.tf.chart.ui.dialogs.ChartDialogModel;
import com.tf.chart.ui.dialogs.ChartSelection;

import java.awt.Frame;

public class ChartTrendDialog extends AbstractChartDialog {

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
	public ChartTrendDialog(Frame parent, ChartDocument book,
			ChartDocument model, ChartSelection currentSeries) {
		super(parent, book, model, currentSeries);
	}

	/**
	 * @see AbstractChartDialog#createDialogModel()
	 */
	protected ChartDialogModel createDialogModel() {
		// The dialog model is a ChartSourceDataDialog, which also receives this dialog.
		return new ChartSourceDataDialog(getChart(), getChartModel(), this);
	}

	/**
	 * X-axis button handler.
	 */
	protected void onAxisX() {
		axisEditor.editXAxis(1);
	}

	/**
	 * Y-axis button handler.
	 */
	protected void onAxisY() {
		axisEditor.editYAxis(1);
	}

	/**
	 * Second Y-axis button handler.
	 */
	protected void onAxisZ() {
		// Passes 0 for the second Y axis, while the other handlers and the preset pass 1.
		axisEditor.editSecondYAxis(0);
	}

	/**
	 * @see AbstractChartDialog#getDialogTitle()
	 */
	protected String getDialogTitle() {
		return ChartUIResourceManager
				.getString(7);
	}

	protected void applyPreset() {
		axisEditor.applyDefaults(1);
	}
}
