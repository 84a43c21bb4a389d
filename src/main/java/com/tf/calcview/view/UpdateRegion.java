package com.tf.calcview.view;

import com.tf.ccdoc.CcDocumentRowRange;

/**
 * The region of a sheet changed since the view was last repainted. Subclasses widen dirtyRange as
 * changes come in; the view takes and clears it when it repaints.
 */
public class UpdateRegion {

	protected CcDocumentRowRange dirtyRange;

	public UpdateRegion() {
	}

	public CcDocumentRowRange getDirtyRange() {
		return dirtyRange;
	}

	public boolean isDirty() {
		return dirtyRange != null;
	}

	/** The changed region, which is then forgotten. */
	public CcDocumentRowRange takeDirtyRange() {
		CcDocumentRowRange r = dirtyRange;
		dirtyRange = null;
		return r;
	}

	public void clear() {
		dirtyRange = null;
	}
}
