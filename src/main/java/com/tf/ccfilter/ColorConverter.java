package com.tf.ccfilter;

import com.tf.xcom.ccformat.format.PaletteDefaults;

/**
 * Converts between RGB colors (0xRRGGBB) and indices of the default 56-color palette; index 56
 * stands for the automatic color.
 */
public final class ColorConverter {

	private ColorConverter() {
	}

	/** The index of the palette color nearest to rgb. */
	public static byte toColorIndex(int rgb) {
		int[] colors = PaletteDefaults.DEFAULT_COLORS;
		int r = (rgb >> 16) & 0xFF, g = (rgb >> 8) & 0xFF, b = rgb & 0xFF;
		int best = 0;
		long bestDist = Long.MAX_VALUE;
		for (int i = 0; i < colors.length && i < PaletteDefaults.COLOR_COUNT; i++) {
			int c = colors[i];
			int dr = ((c >> 16) & 0xFF) - r, dg = ((c >> 8) & 0xFF) - g, db = (c & 0xFF) - b;
			long d = 3L * dr * dr + 4L * dg * dg + 2L * db * db;
			if (d < bestDist) {
				bestDist = d;
				best = i;
				if (d == 0) {
					break;
				}
			}
		}
		return (byte) best;
	}

	/** The RGB color of a palette index; the automatic color and unknown indices are black. */
	public static int toRgb(int index) {
		int[] colors = PaletteDefaults.DEFAULT_COLORS;
		if (index >= 0 && index < colors.length && index < PaletteDefaults.COLOR_COUNT) {
			return colors[index];
		}
		return 0x000000;
	}
}
