package com.tf.ccdoc;

/**
 * A shape on a sheet that shows a chart: a graphic frame whose content is the chart.
 */
public class ChartShape extends GraphicFrame {

	public ChartShape() {
	}

	/** The chart (its model or editor) that the shape shows. */
	public Object getChart() {
		return getContent();
	}

	public void setChart(Object chart) {
		setContent((FrameContent) chart);
	}
}
