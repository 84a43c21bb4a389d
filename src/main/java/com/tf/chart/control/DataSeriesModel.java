package com.tf.chart.control;

import com.tf.ccdoc.CellRange;
import com.tf.chartview.view2.ChartView;

/**
 * The series of a chart as the series page shows them: the ranges of the name, values, X values,
 * categories and bubble sizes of each series.
 */
public interface DataSeriesModel extends SeriesController {

	CellRange getNameRange(int seriesIndex);

	CellRange getYValuesRange(int seriesIndex);

	CellRange getXValuesRange(int seriesIndex);

	CellRange getBubbleRange(int seriesIndex);

	/** The categories shared by the series, or null. */
	CellRange getXLabelsRange();

	/** The range shown for a series part without one. */
	CellRange getEmptyRange();

	boolean hasFirstSeriesFlag();

	boolean hasMultipleSeries();

	boolean hasSeriesLabel();

	ChartView getChartView();
}
