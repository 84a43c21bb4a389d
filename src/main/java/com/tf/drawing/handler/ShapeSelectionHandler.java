package com.tf.drawing.handler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ActionMap;
import javax.swing.JComponent;

import com.tf.drawing.AutoShape;
import com.tf.drawing.DrawingConstants;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.IShapeList;
import com.tf.drawing.InsertPicture;
import com.tf.drawing.SelectionGroup;
import com.tf.drawing.SelectionPart;
import com.tf.drawing.ShapeList;
import com.tf.drawing.ViewportModel;

/**
 * The mouse support of the drawing layer of a main bean. It puts the current tool (by default
 * the select tool) on the view panel and on the panes inside it, keeps the selection model of
 * the shapes, and knows the handlers at work: the handler of the gesture under way (tracking),
 * the active handler (a shape being drawn or edited, or the select tool in "select objects"
 * mode) and the current handler that the keyboard finishes (Enter).
 */
public class ShapeSelectionHandler implements DrawingCanvas {

	protected DrawingMainBean owner;
	protected SelectTool selectTool;
	protected DrawingTool resizeTool;
	protected MoveTool moveTool;
	protected DrawingTool rotateTool;
	protected DrawingTool textTool;
	protected DrawingTool lineTool;
	protected DrawingTool connectorTool;
	protected DrawingTool currentTool;

	private JComponent viewPanel;
	private final List components = new ArrayList();
	private DrawingTool installedTool;
	private MouseHandler installedHandler;
	private DrawingChangeListener repaintListener;
	private ShapeHandler activeHandler;
	private ShapeHandler trackingHandler;
	private DrawingHandler currentHandler;
	private SelectionPart activePart;
	private final SelectionModel selectionModel = new SelectionModel(this);
	private final Tracker tracker = new Tracker();
	private final ContainerListener paneWatcher = new ContainerListener() {
		public void componentAdded(ContainerEvent e) {
			attachPanes(e.getChild());
		}

		public void componentRemoved(ContainerEvent e) {
			detachPanes(e.getChild());
		}
	};

	public ShapeSelectionHandler(DrawingMainBean owner) {
		this.owner = owner;
	}

	public DrawingMainBean getOwner() {
		return owner;
	}

	// ---- components and tools

	/** Puts the tools on the panel and on the panes (viewports) inside it. */
	public void setViewPanel(JComponent panel) {
		if (viewPanel != null) {
			detach(this);
			viewPanel.removeContainerListener(paneWatcher);
			detachPanes(viewPanel);
		}
		viewPanel = panel;
		if (panel != null) {
			attach(this, panel);
			attachPanes(panel);
		}
	}

	public JComponent getViewPanel() {
		return viewPanel;
	}

	private void attachPanes(Component c) {
		if (c instanceof ViewportModel && c instanceof JComponent && c != viewPanel) {
			attach(this, (JComponent) c);
		}
		if (c instanceof Container) {
			Container ct = (Container) c;
			ct.removeContainerListener(paneWatcher);
			ct.addContainerListener(paneWatcher);
			Component[] kids = ct.getComponents();
			for (int i = 0; i < kids.length; i++) {
				attachPanes(kids[i]);
			}
		}
	}

	private void detachPanes(Component c) {
		if (c instanceof JComponent && c != viewPanel && components.remove(c)) {
			JComponent jc = (JComponent) c;
			removeListeners(jc, installedTool);
			removeListeners(jc, currentTool);
			removeListeners(jc, installedHandler);
			removeListeners(jc, tracker);
		}
		if (c instanceof Container) {
			Container ct = (Container) c;
			ct.removeContainerListener(paneWatcher);
			Component[] kids = ct.getComponents();
			for (int i = 0; i < kids.length; i++) {
				detachPanes(kids[i]);
			}
		}
	}

	/** Puts the current tool (and an active mouse handler) on the component. */
	public void attach(DrawingCanvas canvas, JComponent component) {
		if (component == null) {
			return;
		}
		if (currentTool == null) {
			currentTool = getDefaultHandler();
		}
		if (!components.contains(component)) {
			components.add(component);
		}
		if (installedTool != null && installedTool != currentTool) {
			removeListeners(component, installedTool);
		}
		installedTool = currentTool;
		addListeners(component, currentTool);
		if (installedHandler != null) {
			addListeners(component, installedHandler);
		}
		addListeners(component, tracker);
	}

	/** Takes the tools and handlers off every component they were put on. */
	public void detach(DrawingCanvas canvas) {
		for (int i = 0; i < components.size(); i++) {
			JComponent c = (JComponent) components.get(i);
			removeListeners(c, installedTool);
			removeListeners(c, selectTool);
			removeListeners(c, moveTool);
			removeListeners(c, currentTool);
			removeListeners(c, installedHandler);
			removeListeners(c, tracker);
		}
		components.clear();
		installedTool = null;
	}

	private static void addListeners(JComponent c, Object l) {
		if (l == null) {
			return;
		}
		removeListeners(c, l);
		if (l instanceof MouseListener) {
			c.addMouseListener((MouseListener) l);
		}
		if (l instanceof MouseMotionListener) {
			c.addMouseMotionListener((MouseMotionListener) l);
		}
	}

	private static void removeListeners(JComponent c, Object l) {
		if (l == null) {
			return;
		}
		if (l instanceof MouseListener) {
			c.removeMouseListener((MouseListener) l);
		}
		if (l instanceof MouseMotionListener) {
			c.removeMouseMotionListener((MouseMotionListener) l);
		}
	}

	/** The default tool, the select tool, made on first use. */
	public DrawingTool getDefaultHandler() {
		if (selectTool == null) {
			selectTool = new SelectTool(owner);
		}
		return selectTool;
	}

	SelectTool tool() {
		DrawingTool t = getDefaultHandler();
		return t instanceof SelectTool ? (SelectTool) t : selectTool;
	}

	public DrawingTool getCurrentTool() {
		return currentTool != null ? currentTool : getDefaultHandler();
	}

	/** Makes a tool current on every component; null makes the default tool current. */
	public void setCurrentTool(DrawingTool tool) {
		DrawingTool t = tool != null ? tool : getDefaultHandler();
		for (int i = 0; i < components.size(); i++) {
			JComponent c = (JComponent) components.get(i);
			removeListeners(c, installedTool);
			addListeners(c, t);
		}
		currentTool = t;
		installedTool = components.isEmpty() ? null : t;
	}

	/** The tool that drags the selected shapes, made on first use. */
	public MoveTool getMoveTool() {
		if (moveTool == null) {
			moveTool = new MoveTool(owner);
		}
		return moveTool;
	}

	// ---- handlers

	/**
	 * The mouse handler at work: the active handler when it takes the mouse, else the handler of
	 * the gesture under way, else the select tool's idle handler. Never null.
	 */
	public SelectionHandler getActiveTool() {
		if (activeHandler instanceof SelectionHandler) {
			return (SelectionHandler) activeHandler;
		}
		if (trackingHandler instanceof SelectionHandler) {
			return (SelectionHandler) trackingHandler;
		}
		return tool().getIdleHandler();
	}

	/** The handler of the gesture under way, else the active handler, or null. */
	public MouseHandler getActiveHandler() {
		ShapeHandler h = trackingHandler != null ? trackingHandler : activeHandler;
		return h instanceof MouseHandler ? (MouseHandler) h : null;
	}

	/** Records the last mouse event on the components of the view. */
	public Tracker getTracker() {
		return tracker;
	}

	/** The handler the keyboard finishes: a gesture under way, else the one last set. */
	public DrawingHandler getCurrentHandler() {
		if (trackingHandler != null) {
			return trackingHandler;
		}
		if (currentHandler instanceof DoubleClickShapeHandler
				&& !((DoubleClickShapeHandler) currentHandler).isShapeSelected()) {
			currentHandler = null;
		}
		if (currentHandler != null) {
			return currentHandler;
		}
		return activeHandler;
	}

	public void setCurrentHandler(DrawingHandler handler) {
		currentHandler = handler;
		if (handler instanceof ShapeChangeHandler) {
			((ShapeChangeHandler) handler).refreshShapes();
			fireDrawingChanged(DrawingChangeEvent.SHAPES);
		}
	}

	/** Drops a current handler that belongs to a selected shape; true when there was one. */
	boolean clearShapeHandler() {
		if (currentHandler instanceof DoubleClickShapeHandler) {
			currentHandler = null;
			return true;
		}
		return false;
	}

	/** Makes a handler the active one in a view (pane); a mouse handler takes the mouse. */
	public void activate(ShapeHandler handler, Component view) {
		if (handler == null) {
			return;
		}
		if (handler != trackingHandler) {
			if (activeHandler != null && activeHandler != handler) {
				ShapeHandler old = activeHandler;
				deactivate(old);
				if (old != handler && !(old instanceof SelectTool)) {
					old.cancel();
				}
			}
			activeHandler = handler;
			if (handler instanceof MouseHandler && handler != selectTool && handler != currentTool) {
				install((MouseHandler) handler);
				tool().setExternalHandler((MouseHandler) handler);
			}
		}
		handler.activate(view);
		fireDrawingChanged(DrawingChangeEvent.SELECTION);
	}

	/** Takes a handler out of its view; the active handler stops being active. */
	public void deactivate(ShapeHandler handler) {
		if (handler == null) {
			return;
		}
		handler.deactivate();
		if (handler == activeHandler) {
			activeHandler = null;
			if (installedHandler == handler) {
				install(null);
			}
			tool().handlerFinished(handler instanceof MouseHandler ? (MouseHandler) handler : null);
		}
	}

	private void install(MouseHandler h) {
		for (int i = 0; i < components.size(); i++) {
			JComponent c = (JComponent) components.get(i);
			removeListeners(c, installedHandler);
			addListeners(c, h);
		}
		installedHandler = h;
	}

	public void setTrackingHandler(ShapeHandler handler) {
		trackingHandler = handler;
	}

	/** True when the handler is the active handler. */
	boolean isActiveHandler(ShapeHandler handler) {
		return handler != null && handler == activeHandler;
	}

	/** Called by a mouse handler that finished its gesture. */
	void handlerFinished(MouseHandler handler) {
		if (trackingHandler == handler) {
			trackingHandler = null;
		}
		if (activeHandler == handler) {
			deactivate(handler);
		}
		if (selectTool != null) {
			selectTool.handlerFinished(handler);
		}
		fireDrawingChanged(DrawingChangeEvent.SHAPES);
	}

	/** Cancels the gesture under way and the active handler. */
	public void cancel() {
		if (trackingHandler != null) {
			trackingHandler.cancel();
			trackingHandler = null;
		}
		if (activeHandler != null) {
			ShapeHandler h = activeHandler;
			deactivate(h);
			h.cancel();
		}
		currentHandler = null;
	}

	/** Repaints after the state of a tool changed (protection, view switch). */
	public void refresh(SelectionHandler tool) {
		refresh(tool, null);
	}

	/** Repaints the view after the state of a tool changed. */
	public void refresh(SelectionHandler tool, Component view) {
		if (view != null) {
			view.repaint();
		}
		fireDrawingChanged(DrawingChangeEvent.SELECTION);
	}

	// ---- canvas

	public JComponent getCanvas() {
		try {
			ViewportModel vp = owner == null ? null : owner.getDrawingView();
			if (vp instanceof JComponent) {
				return (JComponent) vp;
			}
		} catch (RuntimeException e) {
			// no view yet
		}
		return viewPanel;
	}

	public IShapeList getCurrentContainer() {
		return BaseHandler.shapesOf(owner);
	}

	public SelectionModel getSelectionModel() {
		return selectionModel;
	}

	public SelectionPart getActivePart() {
		return activePart;
	}

	public void setActivePart(SelectionPart part) {
		activePart = part;
	}

	public void setRepaintListener(DrawingChangeListener listener) {
		repaintListener = listener;
	}

	public DrawingChangeListener getRepaintListener() {
		return repaintListener;
	}

	/** Tells the repaint listener (else repaints the canvas); a selection change updates the actions. */
	public void fireDrawingChanged(int type) {
		if (type == DrawingChangeEvent.SELECTION || type == DrawingChangeEvent.SHAPES) {
			try {
				ActionMap map = owner == null ? null : owner.getActions();
				IShapeList list = getCurrentContainer();
				if (map != null && list != null) {
					InsertPicture.updateActions(map, list.getSelectedShapes());
				}
			} catch (RuntimeException e) {
				// no action map yet
			}
		}
		boolean done = false;
		if (repaintListener != null) {
			try {
				repaintListener.repaint2(new DrawingChangeEvent(this, type));
				done = true;
			} catch (RuntimeException e) {
				done = false;
			}
		}
		if (!done) {
			JComponent c = getCanvas();
			if (c != null) {
				c.repaint();
			}
		}
		for (int i = 0; i < components.size(); i++) {
			((JComponent) components.get(i)).repaint();
		}
	}

	/** Keeps the last mouse event of the components the tools are on. */
	public static class Tracker extends java.awt.event.MouseAdapter {

		private MouseEvent lastEvent;

		public MouseEvent getLastEvent() {
			return lastEvent;
		}

		public void mousePressed(MouseEvent e) {
			lastEvent = e;
		}

		public void mouseReleased(MouseEvent e) {
			lastEvent = e;
		}

		public void mouseDragged(MouseEvent e) {
			lastEvent = e;
		}

		public void mouseMoved(MouseEvent e) {
			lastEvent = e;
		}
	}

	/**
	 * The selection of the shapes of the current sheet: a collection of the selection groups of
	 * the selected shapes. Clearing it deselects them. Each shape keeps the same selection group
	 * for as long as it exists, so a drag state set on a group survives a change of selection.
	 */
	public static class SelectionModel extends AbstractCollection {

		private final DrawingCanvas canvas;
		private final Map groups = new WeakHashMap();

		public SelectionModel(DrawingCanvas canvas) {
			this.canvas = canvas;
		}

		/** The selection group of a shape. */
		public SelectionGroup getGroup(DrawingShape shape) {
			SelectionGroup g = (SelectionGroup) groups.get(shape);
			if (g == null) {
				g = new SelectionGroup(shape);
				groups.put(shape, g);
			}
			return g;
		}

		public ShapeList getSelectedShapes() {
			IShapeList list = canvas.getCurrentContainer();
			return list == null ? new ShapeList() : list.getSelectedShapes();
		}

		public boolean hasSelection() {
			IShapeList list = canvas.getCurrentContainer();
			return list != null && list.getSelectionCount() > 0;
		}

		public Iterator iterator() {
			ShapeList sel = getSelectedShapes();
			List l = new ArrayList();
			for (int i = 0; i < sel.getShapeCount(); i++) {
				l.add(getGroup(sel.getShape(i)));
			}
			return l.iterator();
		}

		public int size() {
			return getSelectedShapes().getShapeCount();
		}

		/** Deselects every shape. */
		public void clear() {
			ShapeList sel = getSelectedShapes();
			for (int i = 0; i < sel.getShapeCount(); i++) {
				sel.getShape(i).setActive(false);
			}
		}

		/** The selection group whose drag was started by a press on a shape's body, or null. */
		public SelectionGroup getDraggingGroup() {
			for (Iterator it = new ArrayList(groups.values()).iterator(); it.hasNext();) {
				SelectionGroup g = (SelectionGroup) it.next();
				if (g.getDragState().isActive()) {
					return g;
				}
			}
			return null;
		}

		public void resetDragStates() {
			for (Iterator it = new ArrayList(groups.values()).iterator(); it.hasNext();) {
				((SelectionGroup) it.next()).getDragState().setActive(false);
			}
		}

		/**
		 * The part of a shape under the mouse: a handle of a selected shape, else the text of a
		 * selected text box, the outline or the inside of the topmost shape; null over no shape.
		 */
		public SelectionPart hitTest(MouseEvent e) {
			IShapeList list = canvas.getCurrentContainer();
			if (list == null || e == null) {
				return null;
			}
			DrawingMainBean bean = canvas instanceof ShapeSelectionHandler ? ((ShapeSelectionHandler) canvas).owner : null;
			Object[] l = BaseHandler.locate(bean, e);
			ViewportModel vp = (ViewportModel) l[0];
			Point p = (Point) l[1];
			int tol = TextHandler.HANDLE / 2 + 1;
			for (int i = list.getShapeCount() - 1; i >= 0; i--) {
				DrawingShape s = list.getShape(i);
				if (!s.isActive() || s.isHidden()) {
					continue;
				}
				Rectangle r = BaseHandler.toView(vp, s.getBounds());
				int[][] pts = TextHandler.handlePoints(r, s.getShapeType() == DrawingConstants.TYPE_LINE);
				for (int k = 0; k < pts.length; k++) {
					if (pts[k] != null && Math.abs(p.x - pts[k][0]) <= tol && Math.abs(p.y - pts[k][1]) <= tol) {
						return new SelectionPart(getGroup(s), k, e);
					}
				}
			}
			for (int i = list.getShapeCount() - 1; i >= 0; i--) {
				DrawingShape s = list.getShape(i);
				if (s.isHidden()) {
					continue;
				}
				Rectangle r = BaseHandler.toView(vp, s.getBounds());
				Rectangle outer = new Rectangle(r.x - 2, r.y - 2, r.width + 4, r.height + 4);
				if (!outer.contains(p)) {
					continue;
				}
				Rectangle inner = new Rectangle(r.x + 2, r.y + 2, r.width - 4, r.height - 4);
				if (s.getShapeType() == DrawingConstants.TYPE_LINE || !inner.contains(p)) {
					return new SelectionPart(getGroup(s), SelectionPart.BORDER, e);
				}
				if (s.isActive() && s instanceof AutoShape && ((AutoShape) s).isTextBox() && s.getText() != null) {
					return new SelectionPart(getGroup(s), SelectionPart.TEXT, e);
				}
				return new SelectionPart(getGroup(s), SelectionPart.BODY, e);
			}
			return null;
		}
	}
}
