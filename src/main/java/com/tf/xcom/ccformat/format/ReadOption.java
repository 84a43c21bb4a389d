package com.tf.xcom.ccformat.format;

/**
 * Options for reading formatted content (for example HTML) into a workbook: the format context
 * (palette and default font) plus whether values are parsed as formatted text.
 */
public class ReadOption extends FormatContext {

	private boolean formatted = true;

	public ReadOption() {
	}

	public ReadOption(PaletteModel palette) {
		super(palette);
	}

	public boolean isFormatted() {
		return formatted;
	}

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}
}
