package com.tf.chart.control;

/**
 * Edits the title, the legend and the axes of a chart (events "ChartTitle", "ChartLegend",
 * "CategoryAxisTitle", "ValueAxisTitle", "ValueGridlines").
 */
public interface AxisController extends ChartEditController {

	String getTitle();

	void setTitle(String title);

	boolean isLegendVisible();

	void setLegendVisible(boolean visible);

	String getCategoryAxisTitle();

	void setCategoryAxisTitle(String title);

	String getValueAxisTitle();

	void setValueAxisTitle(String title);

	boolean hasGridlines();

	void setGridlines(boolean gridlines);
}
