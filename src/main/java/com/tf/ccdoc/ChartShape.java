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

	/** Selecting the shape selects its chart: the chart selection of the application follows it. */
	public void setActive(boolean active) {
		super.setActive(active);
		if (getChart() instanceof com.tf.chart.ChartPanel) {
			((com.tf.chart.ChartPanel) getChart()).setSelected(active);
		}
	}

	public void setChart(Object chart) {
		setContent((FrameContent) chart);
	}
}
