package com.tf.calcview.control;

import java.awt.Dimension;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button of the sheet tab bar that scrolls the tabs (first, previous, next, last).
 */
public class TabScrollButton extends BasicArrowButton {

	public static final int SIZE = 16;

	private final boolean toEnd;

	public TabScrollButton(int direction) {
		this(direction, false);
	}

	/**
	 * @param direction SwingConstants.WEST or EAST
	 * @param toEnd true for the buttons that scroll to the first or last tab
	 */
	public TabScrollButton(int direction, boolean toEnd) {
		super(direction);
		this.toEnd = toEnd;
		setFocusable(false);
		setRequestFocusEnabled(false);
	}

	public boolean isToEnd() {
		return toEnd;
	}

	public Dimension getPreferredSize() {
		return new Dimension(SIZE, SIZE);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	public void paintTriangle(java.awt.Graphics g, int x, int y, int size, int direction, boolean isEnabled) {
		super.paintTriangle(g, x, y, size, direction, isEnabled);
		if (toEnd) {
			int w = Math.max(size, 2) / 2 + 1;
			int mid = y + 1;
			g.setColor(isEnabled ? java.awt.Color.black : java.awt.Color.gray);
			int bx = direction == WEST ? x - w : x + w;
			g.drawLine(bx, mid - w, bx, mid + w);
		}
	}
}
