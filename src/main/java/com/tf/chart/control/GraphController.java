package com.tf.chart.control;

/**
 * Edits the chart type of a chart (events "ChartType" and "ChartStacked").
 */
public interface GraphController extends ChartEditController {

	/** The chart type code (ChartTypeUtil). */
	int getChartType();

	void setChartType(int type);

	boolean isStacked();

	void setStacked(boolean stacked);
}
