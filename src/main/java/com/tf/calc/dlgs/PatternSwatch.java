/*
 * Paints one fill pattern, chosen by this swatch's index, inside a 25-by-25 swatch. It hands the
 * owning pattern tab's paintPattern an inset rectangle and black-on-white colors, and reuses one
 * Rectangle across paints.
 */
package com.tf.calc.dlgs;

import com.tf.common.control.SwatchComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Swatch that paints one fill pattern.
 */
class PatternSwatch extends SwatchComponent {
	private int index;
	private Rectangle bounds;
	private final TabPageFormatCellsPattern owner;

	/**
	 * Constructs a pattern swatch.
	 * @param index swatch index
	 */
	public PatternSwatch(TabPageFormatCellsPattern owner, int index) {
		this.owner = owner;
		bounds = new Rectangle();
		this.index = index;
	    setPreferredSize(new Dimension(25, 25));
	    setMaximumSize(new Dimension(25, 25));
	}
	
	/**
	 * Returns the swatch's index.
	 */
	public int getIndex() {
		return index;
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2 = (Graphics2D)g;
		int x = 2, y = 2;
		// The margin is 2 pixels on each side, so a 25-pixel-wide swatch gives a 21-pixel pattern
		// area starting at x = 2.
		int width = getWidth() - x - 2;
		int height = getHeight() - y - 2;
		
		bounds.setBounds(x, y, width, height);
		owner.paintPattern(g2, Color.black, Color.white, index, bounds);
	}
}
