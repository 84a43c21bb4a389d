package com.tf.chartview;

import com.tf.chartview.model.doc.ChartDocument;

/**
 * A chart as an entry of undo and redraw: its document and the view that draws it.
 */
public interface ChartEntry {

	ChartDocument getChartDocument();

	com.tf.chartview.view2.ChartView getView();
}
