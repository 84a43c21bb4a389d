package com.tf.chart.control;

/**
 * An edit of a chart: the property (a command name of ChartCommandRegistry) with its old and new
 * values. The kind tells what was edited: 1 the chart type and options, 2 the location, 3 the
 * series data.
 */
public class ChartEditEvent {

	public static final byte KIND_OPTIONS = 1;
	public static final byte KIND_LOCATION = 2;
	public static final byte KIND_SERIES = 3;

	private final Object target;
	private final String propertyName;
	private final Object oldValue;
	private final Object newValue;
	private final byte kind;

	/**
	 * @param target the part of the chart edited, or null for the chart as a whole
	 */
	public ChartEditEvent(Object target, String propertyName, Object oldValue, Object newValue, byte kind) {
		this.target = target;
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.kind = kind;
	}

	public Object getTarget() {
		return target;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}

	public byte getKind() {
		return kind;
	}

	public String toString() {
		return getClass().getName() + "[" + propertyName + ": " + oldValue + " -> " + newValue + "]";
	}
}
