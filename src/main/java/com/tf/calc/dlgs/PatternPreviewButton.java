package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * A preset button of the border page (none, outline, inside). Subclasses paint their picture over
 * the dotted outline of a cell block drawn by drawDotPattern.
 */
class PatternPreviewButton extends JButton {

	/** Side of the cell block in pixels; the middle lines lie half way. */
	static final int SIZE = 25;

	/** The block is drawn this far below the y given to drawDotPattern. */
	static final int TOP_OFFSET = 4;

	protected final TabPageFormatCellsBorder page;

	PatternPreviewButton(TabPageFormatCellsBorder page) {
		this.page = page;
		setPreferredSize(new Dimension(38, 38));
		setFocusPainted(false);
	}

	/**
	 * Draws the dotted outline and middle lines of a 2 by 2 block of cells, one dot every two
	 * pixels, with its top-left corner at (x, y + TOP_OFFSET).
	 */
	protected void drawDotPattern(Graphics g, int x, int y, Color color) {
		g.setColor(color);
		int top = y + TOP_OFFSET;
		int mid = SIZE / 2;
		for (int i = 0; i <= SIZE; i += 2) {
			// three horizontal and three vertical dotted lines
			g.fillRect(x + i, top, 1, 1);
			g.fillRect(x + i, top + mid, 1, 1);
			g.fillRect(x + i, top + SIZE, 1, 1);
			g.fillRect(x, top + i, 1, 1);
			g.fillRect(x + mid, top + i, 1, 1);
			g.fillRect(x + SIZE, top + i, 1, 1);
		}
	}
}
