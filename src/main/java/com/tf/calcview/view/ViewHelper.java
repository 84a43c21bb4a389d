package com.tf.calcview.view;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

/**
 * Cursor help for the panes of a document view: the move cursor over a shape while a formula
 * reference is picked, so the user sees the shape can be dragged aside.
 */
public class ViewHelper {

	private final Object documentView;

	public ViewHelper(Object documentView) {
		this.documentView = documentView;
	}

	public Object getDocumentView() {
		return documentView;
	}

	public void setCursorFor(MouseEvent event) {
		Component c = event == null ? null : event.getComponent();
		if (c == null) {
			return;
		}
		Cursor cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		if (c.getCursor() != cursor) {
			c.setCursor(cursor);
		}
	}
}
