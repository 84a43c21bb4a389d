package com.tf.chart.action;

/**
 * Keys of the chart actions.
 */
public final class ChartActionKeys {

	/** Opens the dialog bound to the chart location key. */
	public static final String CHART_LOCATION = "chartLocation";
	/** Opens the dialog bound to the series range key. */
	public static final String SERIES_RANGE = "seriesRange";
	/** Removes the selection of the chart. */
	public static final String DELETE = "chartDelete";
	/** Reads the chart data again and redraws. */
	public static final String REFRESH = "chartRefresh";

	private ChartActionKeys() {
	}
}
