package com.tf.calcview.view;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * Drag handler of the panes: a drag that leaves a pane scrolls it and extends the selection.
 */
public class ViewDragHandler implements CellDragHandler {

	public void mouseDragged(MouseEvent e) {
		Component c = e.getComponent();
		if (!(c instanceof CalcEditorView)) {
			return;
		}
		CalcEditorView view = (CalcEditorView) c;
		int x = e.getX();
		int y = e.getY();
		if (x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight()) {
			int[] cell = view.cellAt(x, y);
			view.scrollToCell(Math.max(0, cell[0]), Math.max(0, cell[1]));
		}
	}

	public void mouseMoved(MouseEvent e) {
	}
}
