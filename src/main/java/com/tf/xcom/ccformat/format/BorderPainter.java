package com.tf.xcom.ccformat.format;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Paints cell borders and range outlines with the line styles of BorderLineRenderer.
 */
public class BorderPainter extends BorderLineRenderer {

	private BorderPainter() {
	}

	/**
	 * Draws the outline of the rectangle with corners (x1, y1) and (x2, y2).
	 *
	 * @param weight 1 thin, 2 medium, 3 thick
	 * @param pattern the line pattern, e.g. 0 solid or 96 the outline of a copied range
	 */
	public static void drawBorder(Graphics g, byte weight, byte pattern, Color color, int x1, int y1, int x2,
			int y2) {
		drawLine(g, weight, pattern, color, x1, y1, x2, y1);
		drawLine(g, weight, pattern, color, x2, y1, x2, y2);
		drawLine(g, weight, pattern, color, x2, y2, x1, y2);
		drawLine(g, weight, pattern, color, x1, y2, x1, y1);
	}

	/**
	 * Draws the borders of a cell format around the cell rectangle (x, y, w, h), taking the colours
	 * from the options.
	 */
	public static void paintCellBorders(Graphics g, CcFormatCellFormat f, FormatOptions options, int x, int y,
			int w, int h) {
		int x2 = x + w, y2 = y + h;
		if (f.getTopBorder() != 0) {
			drawLine(g, f.getTopBorder(), options.getColor(f.getTopBorderColor()), x, y, x2, y);
		}
		if (f.getBottomBorder() != 0) {
			drawLine(g, f.getBottomBorder(), options.getColor(f.getBottomBorderColor()), x, y2, x2, y2);
		}
		if (f.getLeftBorder() != 0) {
			drawLine(g, f.getLeftBorder(), options.getColor(f.getLeftBorderColor()), x, y, x, y2);
		}
		if (f.getRightBorder() != 0) {
			drawLine(g, f.getRightBorder(), options.getColor(f.getRightBorderColor()), x2, y, x2, y2);
		}
		if (f.getDiagonalBorder() != 0) {
			Color c = options.getColor(f.getDiagonalBorderColor());
			if ((f.getDiagonalType() & 1) != 0) {
				drawLine(g, f.getDiagonalBorder(), c, x, y, x2, y2);
			}
			if ((f.getDiagonalType() & 2) != 0) {
				drawLine(g, f.getDiagonalBorder(), c, x, y2, x2, y);
			}
		}
	}
}
