package com.tf.chart;

/**
 * A chart with its document and source range, whose changes can be grouped: between beginUpdate
 * and endUpdate the chart is not redrawn.
 */
public interface ChartModel extends Chart, ChartDocument, ChartRange {

	void beginUpdate();

	void endUpdate();
}
