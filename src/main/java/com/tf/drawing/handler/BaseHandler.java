package com.tf.drawing.handler;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.SwingUtilities;

import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.IShapeList;
import com.tf.drawing.ViewportModel;
import com.tf.drawing.undo.DrawingUndoBase;

/**
 * Common part of the drawing handlers: the main bean they work for, whether they are active,
 * the object they work on, and the conversion of mouse points to logical pixels (zoom 1.0, from
 * cell A1) and back. The mouse methods do nothing.
 */
public abstract class BaseHandler implements DrawingHandler, MouseListener, MouseMotionListener {

	protected DrawingMainBean owner;
	protected boolean active;
	protected Object target;

	protected BaseHandler() {
	}

	protected BaseHandler(DrawingMainBean owner) {
		this.owner = owner;
	}

	public DrawingMainBean getOwner() {
		return owner;
	}

	public void setOwner(DrawingMainBean owner) {
		this.owner = owner;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** What the handler works on, or null. */
	public Object getTarget() {
		return target;
	}

	public void setTarget(Object target) {
		this.target = target;
	}

	public void cancel() {
		active = false;
		target = null;
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}

	// ---- helpers

	/** The mouse handler of the main bean, or null. */
	protected ShapeSelectionHandler getSelectionHandler() {
		if (owner == null) {
			return null;
		}
		try {
			return owner.getDrawingHandler();
		} catch (RuntimeException e) {
			return null;
		}
	}

	protected DrawingUndoBase getUndo() {
		return owner == null ? null : owner.getUndoManager();
	}

	/** The shapes of the current sheet, or null. */
	protected IShapeList getShapes() {
		return shapesOf(owner);
	}

	protected ViewportModel getViewport() {
		return viewportOf(owner);
	}

	/** The logical pixel point of a mouse event. */
	protected Point toLogical(MouseEvent e) {
		return toLogical(owner, e);
	}

	/** Logical bounds in the pixels of the view component. */
	protected Rectangle toView(Rectangle logical) {
		return toView(getViewport(), logical);
	}

	/** Asks the host to repaint after a change. */
	protected void fireChanged(int type) {
		ShapeSelectionHandler h = getSelectionHandler();
		if (h != null) {
			h.fireDrawingChanged(type);
		}
	}

	static IShapeList shapesOf(DrawingMainBean bean) {
		if (bean == null) {
			return null;
		}
		try {
			return bean.getDrawingDocument() == null ? null : bean.getDrawingDocument().getShapeList();
		} catch (RuntimeException e) {
			return null;
		}
	}

	static ViewportModel viewportOf(DrawingMainBean bean) {
		if (bean == null) {
			return null;
		}
		try {
			return bean.getDrawingView();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * The viewport a mouse event belongs to and the event's point in that viewport's component:
	 * the pane the event came from when it is a viewport, else the main bean's viewport.
	 */
	static Object[] locate(DrawingMainBean bean, MouseEvent e) {
		Component src = e.getComponent();
		Point p = e.getPoint();
		ViewportModel vp;
		if (src instanceof ViewportModel) {
			vp = (ViewportModel) src;
		} else {
			vp = viewportOf(bean);
			if (vp instanceof Component && src != null && src != vp) {
				p = SwingUtilities.convertPoint(src, p, (Component) vp);
			}
		}
		return new Object[] { vp, p };
	}

	static Point toLogical(DrawingMainBean bean, MouseEvent e) {
		Object[] l = locate(bean, e);
		ViewportModel vp = (ViewportModel) l[0];
		Point p = (Point) l[1];
		if (vp == null) {
			return p;
		}
		Point o = vp.getViewOrigin();
		float z = vp.getZoom();
		return new Point(Math.round((p.x + o.x) / z), Math.round((p.y + o.y) / z));
	}

	static Rectangle toView(ViewportModel vp, Rectangle logical) {
		if (vp == null) {
			return new Rectangle(logical);
		}
		Rectangle r = vp.getScaledBounds(logical);
		Point o = vp.getViewOrigin();
		r.translate(-o.x, -o.y);
		return r;
	}

	/** A rectangle with non-negative size spanning two points. */
	static Rectangle span(Point a, Point b) {
		return new Rectangle(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x), Math.abs(a.y - b.y));
	}
}
