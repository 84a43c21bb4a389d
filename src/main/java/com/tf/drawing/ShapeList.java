package com.tf.drawing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.ShapeGroup;

/**
 * A list of drawing objects in z-order (first at the bottom). A list bound to a sheet is that
 * sheet's drawing: objects added to it are put on the sheet, and those without an id get the
 * next free id. Other lists (selections, group children) leave their objects as they are.
 * Listeners hear of every object added or removed.
 */
public class ShapeList extends ShapeGroup implements IShapeList {

	private final ArrayList objects = new ArrayList();
	private final ArrayList listeners = new ArrayList();
	private boolean editable = true;

	public ShapeList() {
	}

	public ShapeList(ActiveSheet sheet) {
		super(sheet);
	}

	// ---- reading

	public int getShapeCount() {
		return objects.size();
	}

	public int size() {
		return objects.size();
	}

	public int getCount() {
		return objects.size();
	}

	public int getObjectCount() {
		return objects.size();
	}

	public DrawingShape getShape(int index) {
		return (DrawingShape) objects.get(index);
	}

	public DrawingObject get(int index) {
		return (DrawingObject) objects.get(index);
	}

	public DrawingObject getObject(int index) {
		return get(index);
	}

	public int indexOf(DrawingObject object) {
		return objects.indexOf(object);
	}

	public boolean contains(DrawingShape shape) {
		return objects.contains(shape);
	}

	public ShapeList getShapes() {
		return this;
	}

	public ShapeList getShapeList() {
		return this;
	}

	/** Iterates over a snapshot, so the list may change meanwhile. */
	public Iterator iterator() {
		return Collections.unmodifiableList(new ArrayList(objects)).iterator();
	}

	public DrawingShape getFirst() {
		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i) instanceof DrawingShape) {
				return (DrawingShape) objects.get(i);
			}
		}
		return null;
	}

	public DrawingShape getFirstShape() {
		return getFirst();
	}

	// ---- selection

	public ShapeList getSelectedShapes() {
		ShapeList selected = new ShapeList();
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.get(i);
			if (o instanceof DrawingShape && ((DrawingShape) o).isActive()) {
				selected.objects.add(o);
			}
		}
		return selected;
	}

	public int getSelectionCount() {
		int n = 0;
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.get(i);
			if (o instanceof DrawingShape && ((DrawingShape) o).isActive()) {
				n++;
			}
		}
		return n;
	}

	/** Deselects every shape of the list. */
	public void clearSelection() {
		for (int i = 0; i < objects.size(); i++) {
			Object o = objects.get(i);
			if (o instanceof DrawingShape) {
				((DrawingShape) o).setActive(false);
			}
		}
	}

	/** Whether the text of the shapes may be edited in place; pasting turns it off. */
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	// ---- changing

	public void add(DrawingShape shape) {
		add((DrawingObject) shape);
	}

	public void add(DrawingObject object) {
		if (object == null || objects.contains(object)) {
			return;
		}
		bind(object);
		objects.add(object);
		fire(DrawingEvent.SHAPE_ADDED, object);
	}

	/** Puts the object at the index (0 = bottom). */
	public void insert(int index, DrawingObject object) {
		if (object == null || objects.contains(object)) {
			return;
		}
		bind(object);
		objects.add(Math.max(0, Math.min(index, objects.size())), object);
		fire(DrawingEvent.SHAPE_ADDED, object);
	}

	public void addObject(DrawingObject object) {
		add(object);
	}

	public void removeShape(DrawingShape shape) {
		removeObject(shape);
	}

	public void removeShape(Shape shape) {
		if (shape instanceof DrawingObject) {
			removeObject((DrawingObject) shape);
		}
	}

	public void removeObject(DrawingObject object) {
		if (objects.remove(object)) {
			if (getSheet() != null && object instanceof DrawingShape) {
				((DrawingShape) object).setActive(false);
			}
			com.tf.chartview.Chart chart = chartOf(object);
			if (chart != null && getSheet() != null && getSheet().getDrawingContainer() == this) {
				getSheet().removeChart(chart);
			}
			fire(DrawingEvent.SHAPE_REMOVED, object);
		}
	}

	public void removeAll() {
		Object[] all = objects.toArray();
		for (int i = 0; i < all.length; i++) {
			removeObject((DrawingObject) all[i]);
		}
	}

	private void bind(DrawingObject object) {
		ActiveSheet sheet = getSheet();
		if (sheet == null) {
			return;
		}
		if (object instanceof DrawingShape) {
			((DrawingShape) object).setSheet(sheet);
		} else {
			object.setContainer(sheet);
		}
		if (object.getShapeId() == 0) {
			object.setShapeId(nextShapeId());
		}
		com.tf.chartview.Chart chart = chartOf(object);
		if (chart != null && sheet.getDrawingContainer() == this) {
			// a chart placed on the sheet follows its cells (its series references are indexed)
			sheet.addChart(chart);
		}
	}

	/** The chart a chart frame shows, or null. */
	private static com.tf.chartview.Chart chartOf(Object object) {
		if (object instanceof com.tf.ccdoc.GraphicFrame
				&& ((com.tf.ccdoc.GraphicFrame) object).getContent() instanceof com.tf.chartview.Chart) {
			return (com.tf.chartview.Chart) ((com.tf.ccdoc.GraphicFrame) object).getContent();
		}
		return null;
	}

	/** One more than the highest id in the list. */
	public long nextShapeId() {
		long max = 0;
		for (int i = 0; i < objects.size(); i++) {
			max = Math.max(max, ((DrawingObject) objects.get(i)).getShapeId());
		}
		return max + 1;
	}

	// ---- z-order

	/** Moves the object to the index (0 = bottom). */
	public void moveTo(DrawingObject object, int index) {
		if (objects.remove(object)) {
			objects.add(Math.max(0, Math.min(index, objects.size())), object);
			fire(DrawingEvent.PROPERTY_CHANGED, object);
		}
	}

	public void bringToFront(DrawingObject object) {
		moveTo(object, objects.size());
	}

	public void sendToBack(DrawingObject object) {
		moveTo(object, 0);
	}

	public void bringForward(DrawingObject object) {
		int i = objects.indexOf(object);
		if (i >= 0) {
			moveTo(object, i + 1);
		}
	}

	public void sendBackward(DrawingObject object) {
		int i = objects.indexOf(object);
		if (i > 0) {
			moveTo(object, i - 1);
		}
	}

	// ---- listeners

	public void addDrawingListener(DrawingEvent.Listener l) {
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeDrawingListener(DrawingEvent.Listener l) {
		listeners.remove(l);
	}

	private void fire(int id, DrawingObject object) {
		DrawingEvent e = new DrawingEvent(this, id, object, null);
		Object sheet = getSheet();
		if (sheet instanceof DrawingDocument) {
			((DrawingDocument) sheet).handleDrawingEvent(e);
		}
		List ls = new ArrayList(listeners);
		for (int i = 0; i < ls.size(); i++) {
			((DrawingEvent.Listener) ls.get(i)).drawingChanged(e);
		}
	}
}
