package com.tf.calcview.control;

import javax.swing.JScrollBar;

/**
 * Scroll bar of a sheet pane. It never takes the focus from the sheet.
 */
public class ScrollBarControl extends JScrollBar {

	public ScrollBarControl() {
		this(VERTICAL);
	}

	public ScrollBarControl(int orientation) {
		super(orientation);
		setFocusable(false);
		setRequestFocusEnabled(false);
	}

	public ScrollBarControl(int orientation, int value, int extent, int min, int max) {
		super(orientation, value, extent, min, max);
		setFocusable(false);
		setRequestFocusEnabled(false);
	}

	/** Sets the value without going past the end of the range. */
	public void setClampedValue(int value) {
		int max = getMaximum() - getVisibleAmount();
		setValue(Math.max(getMinimum(), Math.min(value, max)));
	}
}
