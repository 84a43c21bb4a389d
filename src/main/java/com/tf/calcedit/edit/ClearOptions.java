package com.tf.calcedit.edit;

import com.tf.ccdoc.ActiveSheet;

/**
 * The format change that goes with clearing merged cells before a paste: the cells are no longer
 * marked merged.
 */
public class ClearOptions extends CalcEditEdit {

	public ClearOptions(ActiveSheet sheet) {
		super(sheet);
		setOptions(false, 0, false, 0, false, 0, true, false, false, false, false, false);
	}

	/**
	 * Sets the alignment options of the change, in the order of setOptions: horizontal alignment,
	 * indent, vertical alignment, merge, wrap text, shrink to fit (each after its "set" flag).
	 */
	public void configure(boolean hSet, int h, boolean indentSet, byte indent, boolean vSet, int v,
			boolean mergeSet, boolean merge, boolean wrapSet, boolean wrap, boolean shrinkSet,
			boolean shrink) {
		setOptions(hSet, h, indentSet, indent, vSet, v, mergeSet, merge, wrapSet, wrap, shrinkSet, shrink);
	}
}
