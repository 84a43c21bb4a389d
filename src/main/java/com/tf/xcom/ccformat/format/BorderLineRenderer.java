package com.tf.xcom.ccformat.format;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Draws border lines. A border style code is a line pattern plus a weight: the weight is the low
 * three bits (0 none, 1 thin, 2 medium, 3 thick) and the pattern the rest (0 solid, 8 double,
 * 16 dotted, 24 hair, 32 dashed, 40 medium dashed, 48 dash-dot, 56 dash-dot-dot, 64 slanted
 * dash-dot, 96 the moving outline of a copied range). For example 1 is a thin line, 57 a thin
 * dash-dot-dot line and 10 a double line.
 */
public class BorderLineRenderer {

	public static final int WEIGHT_MASK = 7;

	public static final byte SOLID = 0;
	public static final byte DOUBLE = 8;
	public static final byte DOTTED = 16;
	public static final byte HAIR = 24;
	public static final byte DASHED = 32;
	public static final byte MEDIUM_DASHED = 40;
	public static final byte DASH_DOT = 48;
	public static final byte DASH_DOT_DOT = 56;
	public static final byte SLANTED_DASH_DOT = 64;
	public static final byte MARQUEE = 96;

	protected BorderLineRenderer() {
	}

	/** The weight (0..3) of a style code. */
	public static int weightOf(int style) {
		return style & WEIGHT_MASK;
	}

	/** The line pattern of a style code. */
	public static int patternOf(int style) {
		return style & ~WEIGHT_MASK & 0xff;
	}

	/** The line width in pixels of a style code; a double line takes 3. */
	public static int widthOf(int style) {
		if (weightOf(style) == 0) {
			return 0;
		}
		return patternOf(style) == DOUBLE ? 3 : weightOf(style);
	}

	/** The dash array of a pattern, or null for a solid line. */
	static float[] dashOf(int pattern, int weight) {
		switch (pattern) {
			case DOTTED:
				return new float[] {2f, 2f};
			case HAIR:
				return new float[] {1f, 1f};
			case DASHED:
				return weight > 1 ? new float[] {9f, 3f} : new float[] {3f, 1f};
			case MEDIUM_DASHED:
				return new float[] {9f, 3f};
			case DASH_DOT:
				return weight > 1 ? new float[] {9f, 3f, 3f, 3f} : new float[] {6f, 2f, 2f, 2f};
			case DASH_DOT_DOT:
				return weight > 1 ? new float[] {9f, 3f, 3f, 3f, 3f, 3f} : new float[] {6f, 2f, 2f, 2f, 2f, 2f};
			case SLANTED_DASH_DOT:
				return new float[] {11f, 1f, 5f, 1f};
			case MARQUEE:
				return new float[] {4f, 4f};
			case SOLID:
			case DOUBLE:
				return null;
			default:
				return new float[] {3f, 1f};
		}
	}

	/**
	 * Draws a line from (x1, y1) to (x2, y2).
	 *
	 * @param weight 0 (nothing drawn), 1 thin, 2 medium or 3 thick
	 * @param pattern the line pattern (see the class comment)
	 */
	public static void drawLine(Graphics g, byte weight, byte pattern, Color color, int x1, int y1, int x2, int y2) {
		int w = weight & WEIGHT_MASK;
		if (w == 0 || g == null) {
			return;
		}
		int p = pattern & ~WEIGHT_MASK & 0xff;
		Color oldColor = g.getColor();
		if (color != null) {
			g.setColor(color);
		}
		if (!(g instanceof Graphics2D)) {
			g.drawLine(x1, y1, x2, y2);
			g.setColor(oldColor);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		Stroke oldStroke = g2.getStroke();
		if (p == DOUBLE) {
			g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
			double len = Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
			if (len > 0) {
				int dx = (int) Math.round(-(y2 - y1) / len);
				int dy = (int) Math.round((x2 - x1) / len);
				g2.drawLine(x1 - dx, y1 - dy, x2 - dx, y2 - dy);
				g2.drawLine(x1 + dx, y1 + dy, x2 + dx, y2 + dy);
			}
		} else {
			float[] dash = dashOf(p, w);
			if (dash == null) {
				g2.setStroke(new BasicStroke(w, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
			} else {
				g2.setStroke(new BasicStroke(w, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dash, 0f));
			}
			g2.drawLine(x1, y1, x2, y2);
		}
		g2.setStroke(oldStroke);
		g.setColor(oldColor);
	}

	/** Draws a line in the style given as one code (pattern plus weight). */
	public static void drawLine(Graphics g, byte style, Color color, int x1, int y1, int x2, int y2) {
		drawLine(g, (byte) (style & WEIGHT_MASK), (byte) (style & ~WEIGHT_MASK), color, x1, y1, x2, y2);
	}
}
