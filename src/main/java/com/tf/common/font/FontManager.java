package com.tf.common.font;

import java.awt.Font;

/**
 * Gives the default font of new documents.
 */
public final class FontManager {

	/** The point size of the default font. */
	public static final int DEFAULT_FONT_SIZE = 10;

	private FontManager() {
	}

	/** Returns the default font of new documents: the locale's default face, plain, 10 points. */
	public static Font getDefaultFont() {
		return new Font(FontDefaults.getDefaultFontName(), Font.PLAIN, DEFAULT_FONT_SIZE);
	}
}
