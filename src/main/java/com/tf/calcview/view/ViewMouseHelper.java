package com.tf.calcview.view;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;

/**
 * Mouse helper of a pane: gets each press first (with the paint settings holding the fill
 * handle) and shows the fill cursor over the fill handle.
 */
public class ViewMouseHelper implements MouseMotionListener {

	protected final CalcEditorView pane;

	public ViewMouseHelper(CalcEditorView pane) {
		this.pane = pane;
	}

	public CalcEditorView getPane() {
		return pane;
	}

	/** Called on every press in the pane before the selection handler. */
	protected void handlePress(MouseEvent event, PaintSettings paint) {
	}

	public void mouseMoved(MouseEvent e) {
		Area area = pane.getPaintSettings().getFillHandleArea();
		Cursor c = area != null && area.contains(e.getX(), e.getY())
				? Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR) : ViewCursors.DEFAULT_CURSOR;
		if (pane.getCursor() != c) {
			pane.setCursor(c);
		}
	}

	public void mouseDragged(MouseEvent e) {
	}
}
