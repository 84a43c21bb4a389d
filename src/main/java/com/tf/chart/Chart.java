package com.tf.chart;

import com.tf.chartview.view2.util.ChartTypeUtil;

/**
 * An editable chart.
 */
public interface Chart extends ChartContext {

	ChartTypeUtil.ChartType getChartType();
}
