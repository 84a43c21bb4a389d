package com.tf.chart;

import com.tf.chartview.ChartEntry;

/**
 * A chart as the context of editing: the document that edits change and the view that shows them.
 */
public interface ChartContext extends ChartEntry {
}
