/*
 * Records shape changes as undo steps by taking a snapshot of the drawing document's shape list
 * when the outermost bracket opens and a second snapshot of the same list when it closes. The
 * bracket depth, the opening snapshot and a single unposted step are shared by every begin/end
 * pair, so an inner pair only moves the depth. When the two snapshots differ, close builds a
 * ShapeEdit holding both, and post hands it to postCompoundEdit. Opening a new outermost bracket
 * first posts any step still waiting. Undo and redo write one snapshot back onto the list: which
 * objects it holds, their order, group membership, properties and shape flags.
 */
package com.tf.drawing.undo;

import java.awt.Rectangle;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import com.tf.ccdoc.CoordinateConverter;
import com.tf.drawing.BaseShape;
import com.tf.drawing.DrawingDocument;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingObject;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.FillFormat;
import com.tf.drawing.GeometryFormat;
import com.tf.drawing.GroupShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ShapeFormat;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeText;

/**
 * Undo support of shape changes. A change is bracketed by a begin and an end call (the pairs
 * beginUpdate/endUpdate, beginRecord/endRecord, begin/end, beginEdit/endEdit, which nest): the
 * shapes of the drawing document are noted when the outermost bracket opens and compared when
 * it closes, and what changed (shapes added, removed or reordered, moved, resized, formatted,
 * grouped) becomes one undo step. commit, commitUpdate, postEdit and flush post that step through
 * {@link #postCompoundEdit(UndoableEdit)}; endUpdate posts it at once.
 */
public abstract class DrawingUndoBase {

	/**
	 * Bracket depth, where 0 means no bracket is open; close never lets it fall below 0.
	 */
	private int level;
	/**
	 * Set by beginEdit and cleared by endEdit or cancel; a second beginEdit while it is set treats
	 * the earlier one as abandoned.
	 */
	private boolean editOpen;
	/**
	 * Taken when the depth goes from 0 to 1; null outside a bracket.
	 */
	private Snapshot before;
	/**
	 * A finished step not yet handed to postCompoundEdit; post clears it before posting.
	 */
	private UndoableEdit pending;
	private final UndoManager history = new UndoManager();

	protected DrawingUndoBase() {
	}

	/** The main bean whose drawing document is recorded. */
	public abstract DrawingMainBean getOwner();

	/** Posts a finished undo step; by default into an undo history of its own. */
	public void postCompoundEdit(UndoableEdit edit) {
		history.addEdit(edit);
	}

	/** The undo history of the default {@link #postCompoundEdit(UndoableEdit)}. */
	public UndoManager getHistory() {
		return history;
	}

	public void beginUpdate() {
		open();
	}

	/** Closes the bracket; when it was the outermost one the step is posted. */
	public void endUpdate() {
		// close also returns true when nothing changed; post then does nothing because no step is
		// pending.
		if (close()) {
			post();
		}
	}

	public void commitUpdate() {
		post();
	}

	public void beginRecord() {
		open();
	}

	public void endRecord() {
		// endRecord, end and endEdit leave the step pending; it is posted by a later commit-style
		// call or by the next outermost open.
		close();
	}

	public void begin() {
		open();
	}

	public void end() {
		close();
	}

	/** Opens a bracket; one left open by an earlier beginEdit without endEdit is dropped. */
	public void beginEdit() {
		// Example: beginEdit at depth 0 gives depth 1. A second beginEdit drops the depth to 0 and
		// discards the snapshot, and open then takes a fresh one, so changes made since the first
		// beginEdit belong to no step. If that bracket was nested at depth 2, the depth drops to 1
		// and the outer snapshot is kept.
		if (editOpen && level > 0) {
			level--;
			if (level == 0) {
				before = null;
			}
		}
		editOpen = true;
		open();
	}

	public void endEdit() {
		editOpen = false;
		close();
	}

	public void commit() {
		post();
	}

	public void postEdit() {
		post();
	}

	public void flush() {
		post();
	}

	/** True while a bracket is open. */
	public boolean isRecording() {
		return level > 0;
	}

	/**
	 * Puts the shapes back as they were when the outermost bracket opened and closes every
	 * bracket without an undo step.
	 */
	public void cancel() {
		// The snapshot is read before the fields are reset. A step already pending from an earlier
		// bracket is left in place.
		Snapshot s = before;
		level = 0;
		editOpen = false;
		before = null;
		if (s != null) {
			s.restore();
			refresh();
		}
	}

	private void open() {
		if (level == 0) {
			// Posting first keeps steps in order, because the earlier bracket's step lands before
			// any step this bracket produces.
			if (pending != null) {
				post();
			}
			// currentList may return null; the snapshot then has no list, and close makes no step.
			before = Snapshot.take(currentList());
		}
		level++;
	}

	/** Returns true when the outermost bracket closed. */
	private boolean close() {
		// An unmatched close is ignored.
		if (level <= 0) {
			level = 0;
			return false;
		}
		level--;
		if (level > 0) {
			return false;
		}
		Snapshot b = before;
		before = null;
		// The second snapshot is taken of the list noted at open, not of a freshly looked-up one.
		if (b != null && b.list != null) {
			Snapshot after = Snapshot.take(b.list);
			if (!b.sameAs(after)) {
				pending = new ShapeEdit(b, after);
			}
		}
		return true;
	}

	private void post() {
		if (pending != null) {
			UndoableEdit e = pending;
			pending = null;
			postCompoundEdit(e);
		}
	}

	/**
	 * Returns null instead of throwing when the owner, document or list is missing, or when
	 * getDrawingDocument throws a RuntimeException.
	 */
	private ShapeList currentList() {
		DrawingMainBean owner = getOwner();
		if (owner == null) {
			return null;
		}
		DrawingDocument doc;
		try {
			doc = owner.getDrawingDocument();
		} catch (RuntimeException e) {
			return null;
		}
		IShapeList list = doc == null ? null : doc.getShapeList();
		return list == null ? null : list.getShapes();
	}

	void refresh() {
		DrawingMainBean owner = getOwner();
		if (owner == null) {
			return;
		}
		try {
			owner.onDrawingChanged(false, null);
			JComponent panel = owner.getViewPanel();
			if (panel != null) {
				panel.repaint();
			}
		} catch (RuntimeException e) {
			// no view yet: nothing to repaint
		}
	}

	/** The undo step of one recorded change. */
	private class ShapeEdit extends AbstractUndoableEdit {

		private final Snapshot oldState;
		private final Snapshot newState;

		ShapeEdit(Snapshot oldState, Snapshot newState) {
			this.oldState = oldState;
			this.newState = newState;
		}

		public void undo() throws CannotUndoException {
			// AbstractUndoableEdit.undo throws CannotUndoException when the edit is not in its
			// done state, before any shape is touched.
			super.undo();
			oldState.restore();
			refresh();
		}

		public void redo() throws CannotRedoException {
			super.redo();
			newState.restore();
			refresh();
		}

		public String getPresentationName() {
			return "Drawing";
		}
	}

	/** The order of the shapes of a list and the state of each. */
	static class Snapshot {

		/**
		 * The list this snapshot was taken of; restore writes back into it.
		 */
		ShapeList list;
		final List order = new ArrayList();
		/**
		 * Keyed by identity, so two objects that are equal by equals still keep separate states.
		 */
		final Map states = new IdentityHashMap();

		static Snapshot take(ShapeList list) {
			Snapshot s = new Snapshot();
			s.list = list;
			if (list != null) {
				for (int i = 0; i < list.getObjectCount(); i++) {
					DrawingObject o = list.getObject(i);
					s.order.add(o);
					s.states.put(o, new State(o));
				}
			}
			return s;
		}

		/**
		 * Objects are compared by identity at each index. Example: [a, b] against [b, a] fails at
		 * index 0 even when no state changed.
		 */
		boolean sameAs(Snapshot other) {
			if (order.size() != other.order.size()) {
				return false;
			}
			for (int i = 0; i < order.size(); i++) {
				if (order.get(i) != other.order.get(i)) {
					return false;
				}
				if (!((State) states.get(order.get(i))).sameAs((State) other.states.get(order.get(i)))) {
					return false;
				}
			}
			return true;
		}

		void restore() {
			if (list == null) {
				return;
			}
			// The current objects are copied out first because removing objects shifts the
			// indices.
			Object[] now = new Object[list.getObjectCount()];
			for (int i = 0; i < now.length; i++) {
				now[i] = list.getObject(i);
			}
			for (int i = 0; i < now.length; i++) {
				// Objects added after the snapshot was taken are removed.
				if (!states.containsKey(now[i])) {
					list.removeObject((DrawingObject) now[i]);
				}
			}
			for (int i = 0; i < order.size(); i++) {
				DrawingObject o = (DrawingObject) order.get(i);
				// A shape recorded at top level that is now inside a group is detached from that
				// group first.
				if (o instanceof BaseShape && ((BaseShape) o).getParent() != null) {
					((BaseShape) o).getParent().removeChild((DrawingShape) o);
				}
				// Example: snapshot [a, b], list now [b, c]. c is removed, leaving [b]; a is
				// missing, so it is inserted at 0, giving [a, b]; b is already at index 1.
				int at = list.indexOf(o);
				if (at < 0) {
					list.insert(i, o);
				} else if (at != i) {
					list.moveTo(o, i);
				}
			}
			// States are applied only after order is fixed; each group's apply rebuilds its
			// children.
			for (int i = 0; i < order.size(); i++) {
				DrawingObject o = (DrawingObject) order.get(i);
				((State) states.get(o)).apply(o);
			}
		}
	}

	/** The properties and flags of one object; for a group also its children. */
	static class State {

		/**
		 * live keeps each value by reference, and copies keeps copies made by copyValue, used to
		 * restore and to catch changes made in place.
		 */
		final Map live = new HashMap();
		final Map copies = new HashMap();
		boolean shape;
		boolean hidden;
		boolean locked;
		double rotation;
		int deleteMode;
		Rectangle bounds;
		List children;
		List childStates;

		State(DrawingObject o) {
			Map props = o.getProperties();
			for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				live.put(e.getKey(), e.getValue());
				copies.put(e.getKey(), copyValue(e.getValue()));
			}
			if (o instanceof DrawingShape) {
				DrawingShape s = (DrawingShape) o;
				shape = true;
				hidden = s.isHidden();
				locked = s.isLocked();
				rotation = s.getRotation();
				deleteMode = s.getDeleteMode();
				bounds = s.getBounds();
			}
			if (o instanceof GroupShape) {
				GroupShape g = (GroupShape) o;
				children = new ArrayList();
				childStates = new ArrayList();
				for (int i = 0; i < g.getChildCount(); i++) {
					children.add(g.getChild(i));
					childStates.add(new State(g.getChild(i)));
				}
			}
		}

		boolean sameAs(State other) {
			if (other == null || shape != other.shape || hidden != other.hidden || locked != other.locked
					|| rotation != other.rotation || deleteMode != other.deleteMode) {
				return false;
			}
			if (bounds != null ? !bounds.equals(other.bounds) : other.bounds != null) {
				return false;
			}
			if (!live.keySet().equals(other.live.keySet())) {
				return false;
			}
			for (Iterator it = live.keySet().iterator(); it.hasNext();) {
				Object k = it.next();
				Object was = live.get(k);
				Object now = other.live.get(k);
				// For different objects, the property counts as unchanged only when the class
				// overrides equals and the two compare equal.
				if (was != now) {
					if (was == null || now == null || !hasEquals(was) || !was.equals(now)) {
						return false;
					}
				} else if (was != null && hasEquals(was) && !copies.get(k).equals(now)) {
					return false;
				}
			}
			if (children != null || other.children != null) {
				if (children == null || other.children == null || children.size() != other.children.size()) {
					return false;
				}
				for (int i = 0; i < children.size(); i++) {
					if (children.get(i) != other.children.get(i)
							|| !((State) childStates.get(i)).sameAs((State) other.childStates.get(i))) {
						return false;
					}
				}
			}
			return true;
		}

		void apply(DrawingObject o) {
			Map now = o.getProperties();
			for (Iterator it = now.keySet().iterator(); it.hasNext();) {
				Object k = it.next();
				if (!copies.containsKey(k)) {
					o.removeProperty(String.valueOf(k));
				}
			}
			for (Iterator it = copies.entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				// A new copy is put each time, so the snapshot's own copies are never handed out
				// and undo and redo can repeat.
				o.putProperty(String.valueOf(e.getKey()), copyValue(e.getValue()));
			}
			if (o instanceof GroupShape && children != null) {
				GroupShape g = (GroupShape) o;
				// The children are copied out before removal, then re-added in recorded order,
				// each detached from any other parent first.
				Object[] current = new Object[g.getChildCount()];
				for (int i = 0; i < current.length; i++) {
					current[i] = g.getChild(i);
				}
				for (int i = 0; i < current.length; i++) {
					g.removeChild((DrawingShape) current[i]);
				}
				for (int i = 0; i < children.size(); i++) {
					DrawingShape c = (DrawingShape) children.get(i);
					if (c.getParent() != null) {
						c.getParent().removeChild(c);
					}
					g.addChild(c);
				}
				// Child states are applied after membership is settled.
				for (int i = 0; i < children.size(); i++) {
					((State) childStates.get(i)).apply((DrawingObject) children.get(i));
				}
			}
			if (shape) {
				DrawingShape s = (DrawingShape) o;
				// An anchor given as a CoordinateConverter is restored from a copy. Plain bounds
				// are used only when there is no anchor and the shape is not in a group.
				Object anchor = copies.get(DrawingShape.ANCHOR);
				if (anchor instanceof CoordinateConverter) {
					s.setConverter(copyValue(anchor));
				} else if (anchor == null && bounds != null && !s.isGrouped()) {
					s.setBounds(bounds);
					s.removeProperty(DrawingShape.ANCHOR);
				}
				s.setLocked(locked);
				s.setDeleteMode(deleteMode);
				s.setHidden(hidden);
				// Rotation is set only when it differs.
				if (s.getRotation() != rotation) {
					s.setRotation(rotation);
				}
			}
			o.setProperties(new HashMap());
		}
	}

	/**
	 * Values of other types are returned unchanged, so the snapshot shares them with the object.
	 */
	static Object copyValue(Object v) {
		if (v instanceof ShapeFormat) {
			return ((ShapeFormat) v).copy();
		}
		if (v instanceof FillFormat) {
			return ((FillFormat) v).copy();
		}
		if (v instanceof GeometryFormat) {
			return ((GeometryFormat) v).copy();
		}
		if (v instanceof ShapeText) {
			return ((ShapeText) v).clone();
		}
		if (v instanceof CoordinateConverter) {
			return ((CoordinateConverter) v).clone();
		}
		if (v instanceof Rectangle) {
			return new Rectangle((Rectangle) v);
		}
		return v;
	}

	/**
	 * Caches, per class, whether equals is overridden; the lock guards the shared map.
	 */
	private static final Map EQUALS = new HashMap();

	/** True when the value's class compares by value. */
	static boolean hasEquals(Object v) {
		Class c = v.getClass();
		synchronized (EQUALS) {
			Boolean b = (Boolean) EQUALS.get(c);
			if (b == null) {
				try {
					Method m = c.getMethod("equals", new Class[] { Object.class });
					// getMethod finds the public equals; a declaring class of Object means the
					// class compares by identity.
					b = Boolean.valueOf(m.getDeclaringClass() != Object.class);
				} catch (NoSuchMethodException e) {
					b = Boolean.FALSE;
				}
				EQUALS.put(c, b);
			}
			return b.booleanValue();
		}
	}
}
