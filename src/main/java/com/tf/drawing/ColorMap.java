package com.tf.drawing;

import java.awt.Color;

/**
 * The colour table of a document: RGB values by palette index.
 */
public class ColorMap {

	private final int[] colors;

	public ColorMap(int[] colors) {
		this.colors = colors == null ? new int[0] : colors.clone();
	}

	public int size() {
		return colors.length;
	}

	public boolean contains(int index) {
		return index >= 0 && index < colors.length;
	}

	/** The RGB value of the index, or -1 when the table has no such index. */
	public int getRGB(int index) {
		return contains(index) ? colors[index] & 0xFFFFFF : -1;
	}

	public Color getColor(int index) {
		return contains(index) ? new Color(colors[index] & 0xFFFFFF) : null;
	}

	/** The index of the nearest colour of the table. */
	public int getNearestIndex(int rgb) {
		int best = -1;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < colors.length; i++) {
			int c = colors[i];
			long dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
			long dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
			long db = (c & 0xFF) - (rgb & 0xFF);
			long d = dr * dr + dg * dg + db * db;
			if (d < bestDist) {
				bestDist = d;
				best = i;
			}
		}
		return best;
	}
}
