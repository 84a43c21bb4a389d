package com.tf.chart.control;

/**
 * An edit of a property of a chart part named by a key of ChartViewKeys, with the index of the
 * series it concerns (-1 for all) or a sequence number for added and removed series.
 */
public class ChartPropertyEvent extends ChartEditEvent {

	private final int index;

	public ChartPropertyEvent(String key, String propertyName, Object oldValue, Object newValue, byte kind) {
		this(key, propertyName, oldValue, newValue, kind, -1);
	}

	public ChartPropertyEvent(String key, String propertyName, Object oldValue, Object newValue, byte kind,
			int index) {
		super(key, propertyName, oldValue, newValue, kind);
		this.index = index;
	}

	/** The key of the chart part (ChartViewKeys). */
	public String getKey() {
		return (String) getTarget();
	}

	public int getIndex() {
		return index;
	}
}
