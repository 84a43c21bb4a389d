package com.tf.calc.chart;

import com.tf.ccdoc.CellRange;

/**
 * Package private arguments for the chart property handlers.
 */
class ChartArgs {
	int index;
	CellRange range;
	String text;

	/** Default constructor */
	public ChartArgs() {
		// All three fields take their defaults: index 0, no range and no text.
		this(0, null, null);
	}

	/** Construct from an index */
	public ChartArgs(int index) {
		this(index, null, null);
	}

	/** Construct from index & range */
	public ChartArgs(int index, CellRange range) {
		this(index, range, null);
	}

	/** Construct from index, range & text */
	public ChartArgs(int index, CellRange range, String name) {
		super();
		this.index = index;
		this.range = range;
		this.text = name;
	}
}
