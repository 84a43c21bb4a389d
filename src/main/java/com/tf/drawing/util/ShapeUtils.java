package com.tf.drawing.util;

import java.util.Collection;
import java.util.Iterator;

import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.SelectionGroup;

/**
 * Helpers for selecting shapes and finding their groups.
 */
public final class ShapeUtils {

	private ShapeUtils() {
	}

	/**
	 * Deselects every shape of a selection: a shape list, a collection of shapes or selection
	 * groups (which is then emptied), a single selection group or shape.
	 */
	public static void deselectAll(Object selection) {
		if (selection instanceof IShapeList) {
			IShapeList list = (IShapeList) selection;
			for (int i = 0; i < list.getShapeCount(); i++) {
				list.getShape(i).setActive(false);
			}
		} else if (selection instanceof Collection) {
			Collection c = (Collection) selection;
			for (Iterator it = c.iterator(); it.hasNext();) {
				deselectAll(it.next());
			}
			try {
				c.clear();
			} catch (UnsupportedOperationException e) {
				// a read-only view of a selection: its shapes are deselected all the same
			}
		} else if (selection instanceof SelectionGroup) {
			deselectAll(((SelectionGroup) selection).getShape());
		} else if (selection instanceof DrawingShape) {
			((DrawingShape) selection).setActive(false);
		}
	}

	/** The outermost group holding the shape, or the shape itself when it is in no group. */
	public static DrawingShape getRootGroup(DrawingShape shape) {
		return shape == null ? null : shape.getRootShape();
	}
}
