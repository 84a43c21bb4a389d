package com.tf.chartview;

import com.tf.chartview.model.doc.ChartDocument;

/**
 * A component that shows a chart document.
 */
public interface ChartComponent {

	ChartDocument getChartDocument();
}
