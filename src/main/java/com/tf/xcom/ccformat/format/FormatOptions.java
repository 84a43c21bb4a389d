package com.tf.xcom.ccformat.format;

import java.awt.Color;

/**
 * Formatting options of a workbook, as the format dialogs read them: the colour palette used to
 * turn colour indexes into colours.
 */
public class FormatOptions {

	private PaletteModel palette;

	public FormatOptions() {
		this(new PaletteModel());
	}

	public FormatOptions(PaletteModel palette) {
		this.palette = palette;
	}

	/** The RGB values of the 56 palette colours. */
	public int[] getPalette() {
		return palette.getColors();
	}

	public PaletteModel getPaletteModel() {
		return palette;
	}

	public void setPaletteModel(PaletteModel palette) {
		this.palette = palette;
	}

	/** The colour of a palette index; indexes of 56 and above give system colours. */
	public Color getColor(byte index) {
		return palette.getColor(index & 0xff);
	}

	public Color getColor(int index) {
		return palette.getColor(index);
	}
}
