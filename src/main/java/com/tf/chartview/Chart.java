package com.tf.chartview;

import com.tf.chartview.model.doc.ChartDocument;

/**
 * A chart placed in a workbook: its document and the index of the sheet it belongs to.
 */
public interface Chart {

	ChartDocument getChartDocument();

	/** The index of the sheet the chart belongs to, or -1 when it has none. */
	int getSheetIndex();
}
