package com.tf.calcview.edit;

import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.ShapeContainer;
import com.tf.ccdoc.ShapeGroup;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;

import java.util.Collection;
import java.util.Iterator;

/**
 * Copied or cut shapes: the view and sheet they come from and the group of the shapes named by
 * "shape" (a shape, an array or list of shapes, a shape list or a group).
 */
public class CVShapeCopyData extends CVEditData {

	private final ShapeGroup group;

	public CVShapeCopyData(EditData data) {
		super(data);
		group = toGroup(data.get(SHAPE), getSheet());
	}

	/** The group of the copied shapes, whose original is the group itself. */
	public ShapeGroup getShape() {
		return group;
	}

	public ShapeGroup getShapeGroup() {
		return group;
	}

	public BaseBookView getBookView() {
		Object o = get(BOOK_VIEW);
		return o instanceof BaseBookView ? (BaseBookView) o : null;
	}

	public Object getData() {
		return group;
	}

	private static ShapeGroup toGroup(Object shape, ActiveSheet sheet) {
		if (shape instanceof ShapeGroup) {
			return (ShapeGroup) shape;
		}
		ShapeGroup group = new ShapeGroup(sheet);
		addShapes(group, shape);
		return group;
	}

	private static void addShapes(ShapeGroup group, Object shape) {
		if (shape == null) {
			return;
		}
		if (shape instanceof DrawingShape) {
			if (!group.contains((DrawingShape) shape)) {
				group.add((DrawingShape) shape);
			}
		} else if (shape instanceof ShapeContainer) {
			ShapeContainer c = (ShapeContainer) shape;
			for (int i = 0; i < c.getShapeCount(); i++) {
				addShapes(group, c.getShape(i));
			}
		} else if (shape instanceof Object[]) {
			Object[] array = (Object[]) shape;
			for (int i = 0; i < array.length; i++) {
				addShapes(group, array[i]);
			}
		} else if (shape instanceof Collection) {
			for (Iterator it = ((Collection) shape).iterator(); it.hasNext();) {
				addShapes(group, it.next());
			}
		} else if (shape instanceof IShapeList) {
			IShapeList list = (IShapeList) shape;
			int n = list.getShapeCount();
			for (int i = 0; i < n; i++) {
				Object o = list.getShape(i);
				addShapes(group, o);
			}
		}
	}
}
