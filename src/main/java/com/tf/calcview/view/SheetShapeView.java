package com.tf.calcview.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.ShapeAnchor;

import java.awt.Rectangle;

/**
 * A viewport over a whole sheet that also turns shape anchors into pixel bounds from cell A1
 * (for writing shapes to other formats).
 */
public class SheetShapeView extends SheetViewport {

	public SheetShapeView() {
	}

	public SheetShapeView(ActiveSheet sheet) {
		super(sheet);
	}

	/** Pixel bounds of a shape anchor (a converter, a cell anchor or a twips rectangle) from A1. */
	public Rectangle toRectangle(Object anchor) {
		if (anchor instanceof ShapeAnchor) {
			return new CoordinateConverter(getSheet(), (ShapeAnchor) anchor).getBounds(1f);
		}
		return getBounds(anchor);
	}
}
