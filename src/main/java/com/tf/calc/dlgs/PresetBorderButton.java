package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Button that sets the inner horizontal and vertical borders.
 */
class PresetBorderButton extends PatternPreviewButton implements ActionListener {
	private final TabPageFormatCellsBorder owner;

	public PresetBorderButton(TabPageFormatCellsBorder owner) {
		super(owner);
		this.owner = owner;
		addActionListener(this);
	}
	
	protected final void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (isEnabled()) {
			drawIcon(g, Color.gray, Color.black);
		} else {
			// Disabled look: a white copy offset by 2 pixels, then the gray icon drawn over it.
			g.translate(2, 2);
			drawIcon(g, Color.white, Color.white);
			g.translate(-2, -2);
			drawIcon(g, Color.gray, Color.gray);
		}
	}

	/**
	 * Draws an icon.
	 * @param g graphics
	 * @param dotColor dotted pattern color
	 * @param lineColor line color
	 */
	private void drawIcon(Graphics g, Color dotColor, Color lineColor) {
		drawDotPattern(g, 6, 3, dotColor);
		g.setColor(lineColor);
		// A vertical bar and a horizontal bar, each 1 pixel wide, crossing at about (18, 19).
		g.drawRect(18, 7, 1, 25);
		g.drawRect(6, 19, 25, 1);
	}

	public void actionPerformed(ActionEvent e) {
		applyPresetBorder();
	}

	/**
	 * Updates color and style buffer, "apply" them.
	 */
	private void applyPresetBorder() {
		byte color = (byte)TabPageFormatCellsBorder.getColorChooser(owner).getColorIndex();
		// Column 2 of the preset table row holds the line style, the same value the toggle buttons
		// apply.
		byte style = TabPageFormatCellsBorder.getPresetTable()[TabPageFormatCellsBorder.getPresetIndex(owner)][2];
		// inner horizontal border
		TabPageFormatCellsBorder.getBorderStyles(owner)[1] = style;
		TabPageFormatCellsBorder.getBorderColors(owner)[1] = color;
		// Selecting the side toggle keeps it in step with the border it now shows.
		TabPageFormatCellsBorder.getSideControls(owner)[1].setSelected(true);
		// inner vertical border
		TabPageFormatCellsBorder.getBorderStyles(owner)[5] = style;
		TabPageFormatCellsBorder.getBorderColors(owner)[5] = color;
		TabPageFormatCellsBorder.getSideControls(owner)[5].setSelected(true);
		TabPageFormatCellsBorder.getPreviewControl(owner).repaint();
	}
}
