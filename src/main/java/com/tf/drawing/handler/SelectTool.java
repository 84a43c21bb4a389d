package com.tf.drawing.handler;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingMouseEvent;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ImageShape;
import com.tf.drawing.SelectionGroup;
import com.tf.drawing.SelectionPart;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ShapeView;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.util.ShapeUtils;

/**
 * The default tool of the drawing layer. A press on a shape selects it; a drag on its body moves
 * it (with the other selected shapes), on a handle resizes or rotates it, on its outline or text
 * moves it; Shift or Ctrl add shapes to the selection or take them out. A double click edits the
 * text of a shape. While the tool is active ("select objects" mode) a drag over empty space
 * selects the shapes inside the rectangle.
 * <p>
 * Each gesture is run by a handler ({@link MoveHandler}, {@link ResizeHandler},
 * {@link SelectHandler}) that the tool starts with {@link #startTracking} and feeds with the
 * mouse until it finishes.
 */
public class SelectTool extends MouseHandler implements DrawingTool {

	/** Edits shape text and paints the tool's feedback; made by {@link #getTextHandler()}. */
	protected TextHandler textHandler;
	/** The handler of the gesture under way, or null. */
	protected MouseHandler currentHandler;
	/** The part pressed last. */
	protected SelectionPart pressedPart;

	private boolean tracking;
	private SelectionHandler idleHandler;
	private boolean cursorSet;

	public SelectTool(DrawingMainBean dmb) {
		super(dmb);
	}

	/** The surface the tool works on: the mouse support of its main bean. */
	public DrawingCanvas getDrawingBean() {
		return getSelectionHandler();
	}

	protected TextHandler getTextHandler() {
		if (textHandler == null) {
			textHandler = new DragHandler();
		}
		if (textHandler.getOwner() == null) {
			textHandler.setOwner(owner);
		}
		return textHandler;
	}

	/**
	 * The handler that stands for the tool while no gesture is under way. It is no
	 * {@link SelectHandler}, so the views do not take the idle tool for a selection under way.
	 */
	SelectionHandler getIdleHandler() {
		if (idleHandler == null) {
			idleHandler = new SelectionHandler(this, null) {
				public TextHandler getTextHandler() {
					TextHandler t = tool.getTextHandler();
					if (t.getOwner() == null) { // an override's handler is made without one
						t.setOwner(owner);
					}
					return t;
				}
			};
		}
		return idleHandler;
	}

	/** True while the tool runs a gesture of its own. */
	public boolean isTracking() {
		return tracking && currentHandler != null;
	}

	// ---- mouse

	public void mousePressed(MouseEvent _event) {
		DrawingCanvas bean = getDrawingBean();
		if (bean == null || bean.getCurrentContainer() == null || currentHandler != null) {
			return;
		}
		MouseEvent event = toCanvas(bean, _event);
		SelectionPart part = bean.getSelectionModel().hitTest(event);
		int code = part != null ? part.getPartCode() : SelectionPart.NONE;
		SelectionGroup group = part != null ? part.getGroup() : null;
		DrawingShape shape = group != null ? group.getShape() : null;
		if (code == SelectionPart.NONE) {
			ShapeUtils.deselectAll(bean.getSelectionModel());
			clearActiveShape();
		} else if (!event.isShiftDown() && !event.isControlDown()) {
			DrawingShape root = shape.isGrouped() ? ShapeUtils.getRootGroup(shape) : shape;
			if (!root.isActive()) {
				selectShape(root);
			}
			if (code == SelectionPart.BODY) {
				group.getDragState().setActive(true);
				group.getDragState().setAnchor(event.getPoint());
				return;
			}
		}
		if (shouldUpdateSelection(event)) {
			bean.setActivePart(part);
		}
		pressedPart = new SelectionPart(group, code, event);
		startTracking(bean, pressedPart);
	}

	public void mouseDragged(MouseEvent e) {
		if (currentHandler != null) {
			if (tracking) {
				currentHandler.mouseDragged(e);
			}
			return;
		}
		DrawingCanvas bean = getDrawingBean();
		if (bean == null || !SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		SelectionGroup g = bean.getSelectionModel().getDraggingGroup();
		if (g == null || g.getDragState().getAnchor() == null) {
			return;
		}
		java.awt.Point anchor = g.getDragState().getAnchor();
		g.getDragState().setActive(false);
		Component c = bean.getCanvas();
		MouseEvent press = new MouseEvent(c != null ? c : e.getComponent(), MouseEvent.MOUSE_PRESSED, e.getWhen(),
			e.getModifiers(), anchor.x, anchor.y, 1, false, MouseEvent.BUTTON1);
		pressedPart = new SelectionPart(g, SelectionPart.BODY, press);
		startTracking(bean, pressedPart);
		if (currentHandler != null && tracking) {
			currentHandler.mouseDragged(e);
		}
	}

	public void mouseReleased(MouseEvent e) {
		if (currentHandler != null && tracking) {
			currentHandler.mouseReleased(e);
		}
		DrawingCanvas bean = getDrawingBean();
		if (bean != null) {
			bean.getSelectionModel().resetDragStates();
			// a right click on a selected shape: the host shows the shape menu
			SelectionPart part = SwingUtilities.isRightMouseButton(e) && owner != null && bean.getCurrentContainer() != null
				? bean.getSelectionModel().hitTest(toCanvas(bean, e)) : null;
			if (part != null && part.getShape() != null && part.getShape().isActive()) {
				owner.onMouseEvent(new DrawingMouseEvent(this, e, part.getShape()));
			}
		}
	}

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e) || currentHandler != null) {
			return;
		}
		DrawingCanvas bean = getDrawingBean();
		if (bean == null || bean.getCurrentContainer() == null) {
			return;
		}
		SelectionPart part = bean.getSelectionModel().hitTest(toCanvas(bean, e));
		DrawingShape s = part == null ? null : part.getShape();
		if (s != null && (part.getPartCode() == SelectionPart.BODY || part.getPartCode() == SelectionPart.TEXT
				|| part.getPartCode() == SelectionPart.BORDER)) {
			editShape(s.isGrouped() ? ShapeUtils.getRootGroup(s) : s);
		}
	}

	public void mouseMoved(MouseEvent e) {
		DrawingCanvas bean = getDrawingBean();
		Component c = e.getComponent();
		if (bean == null || c == null || currentHandler != null || bean.getCurrentContainer() == null) {
			return;
		}
		SelectionPart part = bean.getSelectionModel().hitTest(toCanvas(bean, e));
		int code = part == null ? SelectionPart.NONE : part.getPartCode();
		if (code == SelectionPart.NONE) {
			if (cursorSet) {
				c.setCursor(Cursor.getDefaultCursor());
				cursorSet = false;
			}
			return;
		}
		c.setCursor(Cursor.getPredefinedCursor(cursorFor(code)));
		cursorSet = true;
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	static int cursorFor(int code) {
		switch (code) {
		case 0:
			return Cursor.NW_RESIZE_CURSOR;
		case 1:
			return Cursor.N_RESIZE_CURSOR;
		case 2:
			return Cursor.NE_RESIZE_CURSOR;
		case 3:
			return Cursor.E_RESIZE_CURSOR;
		case 4:
			return Cursor.SE_RESIZE_CURSOR;
		case 5:
			return Cursor.S_RESIZE_CURSOR;
		case 6:
			return Cursor.SW_RESIZE_CURSOR;
		case 7:
			return Cursor.W_RESIZE_CURSOR;
		case SelectionPart.ROTATE:
			return Cursor.HAND_CURSOR;
		case SelectionPart.TEXT:
			return Cursor.TEXT_CURSOR;
		default:
			return Cursor.MOVE_CURSOR;
		}
	}

	private static MouseEvent toCanvas(DrawingCanvas bean, MouseEvent e) {
		JComponent c = bean.getCanvas();
		Component src = e.getComponent();
		if (c == null || src == null || src == c) {
			return e;
		}
		return SwingUtilities.convertMouseEvent(src, e, c);
	}

	// ---- selection

	/** Forgets the part pressed and the shape it belonged to. */
	public void clearActiveShape() {
		pressedPart = null;
		DrawingCanvas bean = getDrawingBean();
		boolean had = false;
		if (bean != null) {
			had = bean.getActivePart() != null;
			bean.setActivePart(null);
			// a text edited in place (a note's) ends, and goes into its shape
			IShapeList list = bean.getCurrentContainer();
			for (int i = 0; list != null && bean.getCanvas() instanceof ViewportModel && i < list.getShapeCount(); i++) {
				ShapeView v = ((ViewportModel) bean.getCanvas()).getShapeView(list.getShape(i));
				if (v != null) {
					v.endTextEdit();
				}
			}
		}
		ShapeSelectionHandler h = getSelectionHandler();
		if (h != null && (h.clearShapeHandler() || had)) {
			h.fireDrawingChanged(DrawingChangeEvent.SELECTION);
		}
	}

	/** Turns "select objects" mode on or off; off also ends the tool's time as active handler. */
	public void setActive(boolean active) {
		super.setActive(active);
		if (!active) {
			ShapeSelectionHandler h = getSelectionHandler();
			if (h != null && h.isActiveHandler(this)) {
				h.deactivate(this);
			}
		}
	}

	/** Makes the shape the only selected shape. */
	public void selectShape(DrawingShape shape) {
		if (shape == null) {
			return;
		}
		DrawingCanvas bean = getDrawingBean();
		IShapeList list = bean == null ? getShapes() : bean.getCurrentContainer();
		if (list != null) {
			ShapeUtils.deselectAll(list);
		}
		shape.setActive(true);
		ShapeSelectionHandler h = getSelectionHandler();
		if (h != null) {
			h.setCurrentHandler(new DoubleClickShapeHandler(this, shape));
			h.fireDrawingChanged(DrawingChangeEvent.SELECTION);
		}
	}

	/**
	 * Selects shapes of the container. Mode 1 replaces the selection, 0 adds to it, 2 toggles
	 * each shape. A group whose group mode is off stands for its children.
	 */
	public void selectShapes(IShapeList container, ShapeList shapes, int mode) {
		if (mode == 1 && container != null) {
			ShapeUtils.deselectAll(container);
			for (int i = 0; i < container.getShapeCount(); i++) {
				DrawingShape s = container.getShape(i);
				if (s.isGroup()) {
					deselectChildren(s);
				}
			}
		}
		for (int i = 0; shapes != null && i < shapes.getShapeCount(); i++) {
			DrawingShape s = shapes.getShape(i);
			if (s.isGroup() && !s.isGroupMode()) {
				com.tf.drawing.GroupShape g = (com.tf.drawing.GroupShape) s;
				for (int k = 0; k < g.getChildCount(); k++) {
					select(g.getChild(k), mode);
				}
			} else {
				select(s, mode);
			}
		}
		ShapeSelectionHandler h = getSelectionHandler();
		if (h != null) {
			h.fireDrawingChanged(DrawingChangeEvent.SELECTION);
		}
	}

	private static void select(DrawingShape s, int mode) {
		s.setActive(mode == 2 ? !s.isActive() : true);
	}

	private static void deselectChildren(DrawingShape s) {
		com.tf.drawing.GroupShape g = (com.tf.drawing.GroupShape) s;
		for (int k = 0; k < g.getChildCount(); k++) {
			g.getChild(k).setActive(false);
			if (g.getChild(k).isGroup()) {
				deselectChildren(g.getChild(k));
			}
		}
	}

	/** True when a press should make its part the active part: a plain left press. */
	protected boolean shouldUpdateSelection(MouseEvent e) {
		return SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger();
	}

	/**
	 * Starts the handler of a pressed part: a resize or rotation on a handle, a move on a shape,
	 * a selection with Shift or Ctrl or, in "select objects" mode, on empty space.
	 */
	protected void startTracking(DrawingCanvas bean, SelectionPart part) {
		int code = part == null ? SelectionPart.NONE : part.getPartCode();
		MouseEvent ev = part == null ? null : part.getEvent();
		if (ev != null && !SwingUtilities.isLeftMouseButton(ev)) {
			return;
		}
		MouseHandler h;
		if (code == SelectionPart.NONE || part.getGroup() == null) {
			if (!isActive()) {
				return;
			}
			h = new SelectHandler(this, null);
		} else if (ev != null && (ev.isShiftDown() || ev.isControlDown())) {
			h = new SelectHandler(this, part);
		} else if (code >= SelectionPart.HANDLE_TOP_LEFT && code <= SelectionPart.ROTATE) {
			h = new ResizeHandler(this, part);
		} else {
			h = new MoveHandler(this, part);
		}
		currentHandler = h;
		tracking = true;
		h.setActive(true);
		if (bean != null) {
			bean.setTrackingHandler(h);
		}
		if (ev != null) {
			h.mousePressed(ev);
		}
	}

	/** Lets a handler started elsewhere take the mouse; the tool ignores presses meanwhile. */
	void setExternalHandler(MouseHandler h) {
		if (tracking && currentHandler != null) {
			return;
		}
		currentHandler = h;
		tracking = false;
	}

	void handlerFinished(MouseHandler h) {
		if (currentHandler == h) {
			currentHandler = null;
			tracking = false;
		}
	}

	// ---- text

	/**
	 * Starts editing the text of a shape: the shape becomes the only selected one, a
	 * {@link ShapeEditHandler} becomes the active handler and the host's "ADDTEXT" action opens
	 * the text in place. Pictures, lines and groups have no text.
	 */
	protected void editShape(DrawingShape s) {
		if (s == null || s.isGroup() || s instanceof ImageShape || s.getShapeType() == DrawingConstants.TYPE_PICTURE
				|| s.getShapeType() == DrawingConstants.TYPE_LINE) {
			return;
		}
		selectShape(s);
		ShapeSelectionHandler h = getSelectionHandler();
		if (h != null) {
			h.activate(new ShapeEditHandler(owner, s), h.getCanvas());
		}
		ActionMap map = owner == null ? null : owner.getActions();
		Action a = map == null ? null : map.get("ADDTEXT");
		if (a != null && a.isEnabled()) {
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ADDTEXT"));
		}
	}

	/** Stops the gesture under way and leaves "select objects" mode. */
	public void cancel() {
		MouseHandler h = currentHandler;
		if (h != null && tracking) {
			h.cancel();
		}
		currentHandler = null;
		tracking = false;
		super.cancel();
		setActive(false);
	}
}
