package com.tf.calcview.control.text;

import java.awt.Color;

/**
 * A part of a formula text drawn in a color, from start to end inclusive; the color is the one
 * of the reference frame drawn on the sheet.
 */
public class ColoredRange {

	private final Color color;
	private final int start;
	private final int end;

	public ColoredRange(Color color, int start, int end) {
		this.color = color;
		this.start = start;
		this.end = end;
	}

	public Color getColor() {
		return color;
	}

	public int getStart() {
		return start;
	}

	/** The last character of the range (inclusive). */
	public int getEnd() {
		return end;
	}

	public int getLength() {
		return end - start + 1;
	}

	public String toString() {
		return "ColoredRange[" + start + ".." + end + ", " + color + "]";
	}
}
