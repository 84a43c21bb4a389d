package com.tf.calcview.view;

import com.tf.ccdoc.CcDocumentRowRange;

/**
 * A change of the referenced ranges shown on a sheet: targetRange covers every cell whose
 * reference highlight must be redrawn.
 */
public class RangeReference {

	protected CcDocumentRowRange targetRange;

	public RangeReference() {
	}

	public RangeReference(CcDocumentRowRange targetRange) {
		this.targetRange = targetRange;
	}

	/** The cells to redraw, or null when nothing changed. */
	public CcDocumentRowRange getTargetRange() {
		return targetRange;
	}
}
