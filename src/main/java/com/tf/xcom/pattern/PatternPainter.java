package com.tf.xcom.pattern;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * Paints cell fill patterns. Pattern codes: 0 none, 1 solid, 3 50% gray, 19 75% gray, 26 25% gray,
 * 18 12.5% gray, 10 6.25% gray, 45 horizontal stripe, 37 vertical stripe, 20 reverse diagonal
 * stripe, 28 diagonal stripe, 25 diagonal crosshatch, 40 thick diagonal crosshatch, 13 thin
 * horizontal stripe, 5 thin vertical stripe, 4 thin reverse diagonal stripe, 12 thin diagonal
 * stripe, 9 thin horizontal crosshatch and 34 thin diagonal crosshatch. Other codes paint as 50%
 * gray.
 */
public final class PatternPainter {

	public static final byte NONE = 0;
	public static final byte SOLID = 1;

	private PatternPainter() {
	}

	/** The 8x8 bitmap of a code, one byte per row, bit 7 leftmost; a set bit is the foreground. */
	static int[] bitsOf(int code) {
		switch (code) {
			case 19:
				return rows(0x77, 0xDD);
			case 26:
				return rows(0x88, 0x22);
			case 18:
				return rows(0x88, 0x00, 0x22, 0x00);
			case 10:
				return rows(0x88, 0x00, 0x00, 0x00, 0x22, 0x00, 0x00, 0x00);
			case 45:
				return rows(0xFF, 0xFF, 0x00, 0x00);
			case 37:
				return rows(0xCC);
			case 20:
				return rows(0xCC, 0x66, 0x33, 0x99);
			case 28:
				return rows(0x33, 0x66, 0xCC, 0x99);
			case 25:
				return rows(0xCC, 0xCC, 0x33, 0x33);
			case 40:
				return rows(0x87, 0xFF, 0x78, 0xFF);
			case 13:
				return rows(0xFF, 0x00, 0x00, 0x00);
			case 5:
				return rows(0x88);
			case 4:
				return rows(0x88, 0x44, 0x22, 0x11);
			case 12:
				return rows(0x11, 0x22, 0x44, 0x88);
			case 9:
				return rows(0xFF, 0x88, 0x88, 0x88);
			case 34:
				return rows(0x88, 0x55, 0x22, 0x55);
			case 3:
			default:
				return rows(0xAA, 0x55);
		}
	}

	private static int[] rows(int... r) {
		int[] bits = new int[8];
		for (int i = 0; i < 8; i++) {
			bits[i] = r[i % r.length];
		}
		return bits;
	}

	/** A paint that tiles the pattern of code from (x, y). */
	public static Paint createPaint(byte code, Color foreground, Color background, int x, int y) {
		int[] bits = bitsOf(code);
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
		int fg = foreground != null ? foreground.getRGB() : Color.black.getRGB();
		int bg = background != null ? background.getRGB() : Color.white.getRGB();
		for (int row = 0; row < 8; row++) {
			for (int col = 0; col < 8; col++) {
				img.setRGB(col, row, (bits[row] & (0x80 >> col)) != 0 ? fg : bg);
			}
		}
		return new TexturePaint(img, new Rectangle(x, y, 8, 8));
	}

	/**
	 * Fills the rectangle (x, y, width, height). Code 1 (solid) fills with the first colour, code 0
	 * with the second (background) colour, and any other code draws the pattern in the first colour
	 * over the second.
	 */
	public static void paint(Graphics2D g, int x, int y, int width, int height, Color foreground,
			Color background, byte code) {
		if (g == null || width <= 0 || height <= 0) {
			return;
		}
		Paint old = g.getPaint();
		if (code == SOLID) {
			if (foreground != null) {
				g.setColor(foreground);
				g.fillRect(x, y, width, height);
			}
		} else if (code == NONE) {
			if (background != null) {
				g.setColor(background);
				g.fillRect(x, y, width, height);
			}
		} else {
			g.setPaint(createPaint(code, foreground, background, x, y));
			g.fillRect(x, y, width, height);
		}
		g.setPaint(old);
	}
}
