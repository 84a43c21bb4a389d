package com.tf.chart.action;

import com.tf.ccdoc.CellRange;

import java.util.ArrayList;

/**
 * A chart the chart actions work on: its series formulas as ranges and as tokens.
 */
public interface ChartActionTarget {

	/** The ranges of all series formulas, or null when there are none. */
	CellRange[] getAllFormulaRanges();

	/** The tokens (byte[]) of all series formulas. */
	ArrayList getAllFormulaBytes();
}
