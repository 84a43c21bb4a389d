package com.tf.calc.dlgs;

import com.tf.xcom.ccutil.GraphicsUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;

/**
 * Toggle button that turns one border line of the preview on or off.
 */
class BorderToggleButton extends JToggleButton implements ActionListener {
	private final TabPageFormatCellsBorder owner;

	int index;

	/**
	 * Sets index and registers an event handler.
	 * @param index border index
	 */
	public BorderToggleButton(TabPageFormatCellsBorder owner, int index) {
		this.owner = owner;

		setPreferredSize(new Dimension(26, 26));
		this.index = index;
		addActionListener(this);
	}

	/**
	 * Draws figures according to their index.
	 * @param g graphics
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The 12 by 12 line area starts 6 pixels in and ends at 18.
		int x = 6, y = 6;
		if (isEnabled()) {
			drawLineWithColors(g, x, y, Color.gray, Color.black);
		} else {
			// Disabled look: a white copy, then a gray one drawn 1 pixel up and left on top of it.
			drawLineWithColors(g, x, y, Color.white, Color.white);
			g.translate(-1, -1);
			drawLineWithColors(g, x, y, Color.gray, Color.gray);
			g.translate(1, 1);
		}
	}

	/**
	 * Draws dotted background and line on it.<br>
	 * @param g graphics to paint on
	 * @param x top left coordinate of button area
	 * @param y top left coordinate of button area
	 * @param dotColor color of background dotted pattern
	 * @param lineColor color of painted line
	 */
	private void drawLineWithColors(Graphics g, int x, int y,
			Color dotColor, Color lineColor) {
		drawDotPattern(g, x, y, dotColor);
		drawLineStyle(g, x, y, lineColor, index);
	}

	/**
	 * Draws the line that the given border index stands for.
	 * @param g graphics
	 */
	private void drawLineStyle(Graphics g, int x, int y, Color lineColor, int style) {
		g.setColor(lineColor);
		// Indexes 0 to 2 are the top, middle and bottom rows, 4 to 6 the left, middle and right
		// columns, and 3 and 7 the two diagonals.
		switch (style) {
		case 0:
			g.drawLine(x, y, x + 12, y);
			break;
		case 1:
			g.drawLine(x, y + 6, x + 12, y + 6);
			break;
		case 2:
			g.drawLine(x, y + 12, x + 12, y + 12);
			break;
		case 3:
			g.drawLine(x, y + 12, x + 12, y);
			break;
		case 4:
			g.drawLine(x, y, x, y + 12);
			break;
		case 5:
			g.drawLine(x + 6, y, x + 6, y + 12);
			break;
		case 6:
			g.drawLine(x + 12, y, x + 12, y + 12);
			break;
		case 7:
			g.drawLine(x, y, x + 12, y + 12);
			break;
		}
	}

	/**
	 * Clears the border when it already has the current style and color,
	 * otherwise applies the current style and color to it.
	 */
	public void actionPerformed(ActionEvent ae) {
		// The toggle has already flipped, so not selected means the user turned it off; it is only
		// cleared when it already has the current style and color, otherwise it is turned back on
		// and restyled.
		if (!isSelected()
				&& TabPageFormatCellsBorder.getBorderStyles(owner)[index] == TabPageFormatCellsBorder.getPresetTable()[TabPageFormatCellsBorder.getPresetIndex(owner)][2]
				&& TabPageFormatCellsBorder.getBorderColors(owner)[index] == TabPageFormatCellsBorder.getColorChooser(owner).getColorIndex()) {
			setSelected(false);
			TabPageFormatCellsBorder.getBorderStyles(owner)[index] = 0;
			TabPageFormatCellsBorder.getBorderColors(owner)[index] = 0;
		} else {
			setSelected(true);
			// a diagonal that is already set takes the current style as well
			if (index == 3 && TabPageFormatCellsBorder.getBorderStyles(owner)[7] != 0) {
				TabPageFormatCellsBorder.getBorderColors(owner)[7] = TabPageFormatCellsBorder.getColorChooser(owner).getColorIndex();
				TabPageFormatCellsBorder.getBorderStyles(owner)[7] = TabPageFormatCellsBorder.getPresetTable()[TabPageFormatCellsBorder.getPresetIndex(owner)][2];
			} else if (index == 7 && TabPageFormatCellsBorder.getBorderStyles(owner)[3] != 0) {
				TabPageFormatCellsBorder.getBorderColors(owner)[3] = TabPageFormatCellsBorder.getColorChooser(owner).getColorIndex();
				TabPageFormatCellsBorder.getBorderStyles(owner)[3] = TabPageFormatCellsBorder.getPresetTable()[TabPageFormatCellsBorder.getPresetIndex(owner)][2];
			}
			TabPageFormatCellsBorder.getBorderColors(owner)[index] = TabPageFormatCellsBorder.getColorChooser(owner).getColorIndex();
			TabPageFormatCellsBorder.getBorderStyles(owner)[index] = TabPageFormatCellsBorder.getPresetTable()[TabPageFormatCellsBorder.getPresetIndex(owner)][2];
		}
		TabPageFormatCellsBorder.getPreviewControl(owner).repaint();
	}

	/**
	 * Fills dotted pattern starting at the given point.
	 * @param g graphics
	 * @param x left coordinate of the pattern
	 * @param y top coordinate of the pattern
	 * @param color painting color
	 */
	private void drawDotPattern(Graphics g, int x, int y, Color color) {
		int oldx = x;
		g.setColor(color);
		// Three full rows of 7 dots, 2 pixels apart, at y, y+6 and y+12, with two rows of 3 dots
		// at x, x+6 and x+12 between them, so the dots line up with every line position.
		for (int i = 0; i < 3; i++) {
			int dotX = x;
			for (int j = 0; j < 7; j++) {
				GraphicsUtils.fillRect(g, dotX, y, 1, 1);
				dotX += 2;
			}
			// No spacer rows after the last full row.
			if (i == 2) {
				break;
			}
			for (int k = 0; k < 2; k++) {
				int gapX = x;
				y += 2;
				for (int j = 0; j < 3; j++) {
					GraphicsUtils.fillRect(g, gapX, y, 1, 1);
					gapX += 6;
				}
			}
			y += 2;
		}
	}
}
