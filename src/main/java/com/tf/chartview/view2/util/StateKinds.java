package com.tf.chartview.view2.util;

/**
 * Kinds of the state messages chart dialog pages pass to each other.
 */
public final class StateKinds {

	public static final byte CHART_TYPE = 0;
	public static final byte DATA_RANGE = 1;
	public static final byte SERIES = 2;
	public static final byte OPTIONS = 3;
	public static final byte LOCATION = 4;

	private StateKinds() {
	}

	/** True for states about the source data range of the chart. */
	public static boolean isDataRangeKind(byte kind) {
		return kind == DATA_RANGE;
	}
}
