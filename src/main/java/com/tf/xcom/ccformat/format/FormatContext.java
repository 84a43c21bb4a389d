package com.tf.xcom.ccformat.format;

/**
 * What format readers need to know about the target: the colour palette colours are matched
 * against, and the default font.
 */
public class FormatContext implements ColorPalette {

	private static FormatContext defaultContext;

	private PaletteModel palette;
	private String defaultFontName;
	private float defaultFontSize;

	public FormatContext() {
		this(new PaletteModel());
	}

	public FormatContext(PaletteModel palette) {
		this.palette = palette;
		this.defaultFontName = FontDefaults.getDefaultFontName();
		this.defaultFontSize = FontDefaults.getDefaultFontSize();
	}

	/** A shared context with the default palette and font. */
	public static synchronized FormatContext getDefault() {
		if (defaultContext == null) {
			defaultContext = new FormatContext();
		}
		return defaultContext;
	}

	public PaletteModel getPalette() {
		return palette;
	}

	public void setPalette(PaletteModel palette) {
		this.palette = palette;
	}

	public int[] getColors() {
		return palette.getColors().clone();
	}

	public byte getColorIndex(int rgb) {
		return palette.getColorIndex(rgb);
	}

	public String getDefaultFontName() {
		return defaultFontName;
	}

	public void setDefaultFontName(String name) {
		defaultFontName = name;
	}

	public float getDefaultFontSize() {
		return defaultFontSize;
	}

	public void setDefaultFontSize(float size) {
		defaultFontSize = size;
	}
}
