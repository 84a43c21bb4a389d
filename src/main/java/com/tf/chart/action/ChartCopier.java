package com.tf.chart.action;

import com.tf.chart.ChartModel;
import com.tf.chart.ChartPanel;

/**
 * Makes the working copies of charts that the chart dialogs edit.
 */
public final class ChartCopier {

	private ChartCopier() {
	}

	/**
	 * A copy of the chart with a copy of its document, on the same sheet, marked as a preview so
	 * it is never placed on a sheet.
	 */
	public static ChartModel copy(ChartModel original) {
		if (!(original instanceof ChartPanel)) {
			throw new IllegalArgumentException("not a chart panel: " + original);
		}
		ChartPanel copy = (ChartPanel) ((ChartPanel) original).clone();
		copy.setPreview(true);
		copy.refresh();
		return copy;
	}
}
