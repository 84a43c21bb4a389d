package com.tf.xcom.ccformat.format;

/**
 * A palette of colours addressed by index.
 */
public interface ColorPalette {

	/** The RGB values of the palette, index 0 first. */
	int[] getColors();

	/** The index of the palette colour with exactly this RGB value (alpha ignored), or -1. */
	byte getColorIndex(int rgb);
}
