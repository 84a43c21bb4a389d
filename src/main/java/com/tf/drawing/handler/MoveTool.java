package com.tf.drawing.handler;

import java.awt.event.MouseEvent;

import com.tf.drawing.DrawingMainBean;

/**
 * A tool that drags the selected shapes: the next press starts a drag, the release drops the
 * shapes and makes the select tool current again.
 */
public class MoveTool implements DrawingTool {

	protected final DrawingMainBean owner;
	private DragHandler dragHandler;

	public MoveTool(DrawingMainBean owner) {
		this.owner = owner;
	}

	public DrawingMainBean getOwner() {
		return owner;
	}

	public DragHandler getDragHandler() {
		if (dragHandler == null) {
			dragHandler = createDragHandler();
		}
		return dragHandler;
	}

	protected DragHandler createDragHandler() {
		return new DragHandler(this);
	}

	/** Called when a drag of this tool ended; the select tool becomes current again. */
	protected void dragFinished(DragHandler handler) {
		ShapeSelectionHandler h = owner == null ? null : owner.getDrawingHandler();
		if (h != null && h.getCurrentTool() == this) {
			h.setCurrentTool(null);
		}
	}

	public void mousePressed(MouseEvent e) {
		DragHandler d = getDragHandler();
		d.setOwner(owner);
		d.mousePressed(e);
	}

	public void mouseDragged(MouseEvent e) {
		getDragHandler().mouseDragged(e);
	}

	public void mouseReleased(MouseEvent e) {
		getDragHandler().mouseReleased(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {
	}
}
