package com.tf.chartview.view2;

/**
 * Keys of the parts of a chart that edit events name.
 */
public final class ChartViewKeys {

	/** The series data as a whole: source range, orientation, added and removed series. */
	public static final String SERIES_DATA = "SeriesData";
	/** The name of a series. */
	public static final String SERIES_NAME = "SeriesName";
	/** The values, X values, categories or bubble sizes of a series. */
	public static final String SERIES_VALUES = "SeriesValues";
	/** The place of the chart: its own chart sheet or an object on a worksheet. */
	public static final String CHART_LOCATION = "ChartLocation";
	/** The chart type. */
	public static final String CHART_TYPE = "ChartType";
	/** Titles, legend and axes. */
	public static final String CHART_OPTIONS = "ChartOptions";

	private ChartViewKeys() {
	}
}
