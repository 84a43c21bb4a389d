package com.tf.calc.chart;

import com.tf.chart.control.LabelController;
import com.tf.chart.control.SeriesController;

/**
 * Creates the chart controllers of the calc charts.
 */
public class ChartControlFactory {

	/**
	 * @return the series controller for the chart
	 */
	public static SeriesController createSeriesController(final SeriesFormulaChart chart) {
		// Series editing uses a ChartSeriesEditor bound to this chart.
		return new ChartSeriesEditor(chart);
	}

	/**
	 * @return the label controller for the chart
	 */
	public static LabelController createLabelController(final SeriesFormulaChart chart) {
		// The label controller is a ChartSheetMover over the chart.
		return new ChartSheetMover(chart);
	}

}
