package com.tf.calc.view;

import com.tf.calcview.CalcViewFrame;

/**
 * Runs after another book became active: when the sheet view belongs to the frame now active, it
 * takes the keyboard focus and is repainted.
 */
class ActiveBookUpdateTask implements Runnable {

	private final CalcSheetView view;
	private final CalcViewFrame frame;

	ActiveBookUpdateTask(CalcSheetView view, CalcViewFrame frame) {
		this.view = view;
		this.frame = frame;
	}

	public void run() {
		if (frame == null || frame.getBookView() != view || !view.isShowing()) {
			return;
		}
		if (!view.isEditing()) {
			view.requestFocusInWindow();
		}
		view.repaint();
	}
}
