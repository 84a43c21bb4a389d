package com.tf.calcview.view;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * Scrolls the book view's panes with the mouse wheel: three rows a notch, columns with Shift,
 * zoom with Control.
 */
public class CVWheelHandler implements MouseWheelListener {

	public static final int ROWS_PER_NOTCH = 3;

	protected final BaseBookView bookView;

	public CVWheelHandler(BaseBookView bookView) {
		this.bookView = bookView;
	}

	public void mouseWheelMoved(MouseWheelEvent e) {
		int notches = e.getWheelRotation();
		if (notches == 0 || bookView.getActiveSheet() == null) {
			return;
		}
		if (e.isControlDown()) {
			float zoom = bookView.getActiveSheet().getZoom();
			zoom = Math.max(0.1f, Math.min(4f, zoom - notches * 0.1f));
			bookView.getActiveSheet().setZoom(zoom);
			bookView.updateView();
		} else if (e.isShiftDown()) {
			bookView.scrollBy(0, notches);
		} else {
			bookView.scrollBy(notches * ROWS_PER_NOTCH, 0);
		}
		e.consume();
	}
}
