package com.tf.calcview.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.drawing.ViewportModel;

/**
 * A viewport over a whole sheet from cell A1 at zoom 1, used to recompute the anchors of the
 * sheet's shapes (before saving) without a pane.
 */
public class SheetViewport implements ViewportModel {

	private ActiveSheet sheet;

	public SheetViewport() {
	}

	public SheetViewport(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public ActiveSheet getSheet() {
		return sheet;
	}

	public void setSheet(ActiveSheet sheet) {
		this.sheet = sheet;
	}

	public float getZoom() {
		return 1f;
	}
}
