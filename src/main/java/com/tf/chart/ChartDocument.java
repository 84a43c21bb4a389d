package com.tf.chart;

/**
 * A chart seen as the document the chart dialogs edit.
 */
public interface ChartDocument {

	com.tf.chartview.model.doc.ChartDocument getChartDocument();
}
