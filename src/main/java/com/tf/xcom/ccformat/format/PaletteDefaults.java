package com.tf.xcom.ccformat.format;

import java.awt.Color;
import java.awt.SystemColor;

/**
 * The default colour palette: 56 RGB colours in the order of the colour chooser grid. The first
 * 40 are the standard colours (5 rows of 8), the next 16 the chart fill and line colours. Indexes
 * from 56 name system colours: 56 the window text (automatic foreground), 57 the window
 * (automatic background), 58 the window frame, 59 the tool tip background and 60 the tool tip text.
 */
public final class PaletteDefaults {

	public static final int COLOR_COUNT = 56;

	public static final int AUTO_FOREGROUND = 56;
	public static final int AUTO_BACKGROUND = 57;

	public static final int[] DEFAULT_COLORS = {
		0x000000, 0x993300, 0x333300, 0x003300, 0x003366, 0x000080, 0x333399, 0x333333,
		0x800000, 0xFF6600, 0x808000, 0x008000, 0x008080, 0x0000FF, 0x666699, 0x808080,
		0xFF0000, 0xFF9900, 0x99CC00, 0x339966, 0x33CCCC, 0x3366FF, 0x800080, 0x999999,
		0xFF00FF, 0xFFCC00, 0xFFFF00, 0x00FF00, 0x00FFFF, 0x00CCFF, 0x993366, 0xC0C0C0,
		0xFF99CC, 0xFFCC99, 0xFFFF99, 0xCCFFCC, 0xCCFFFF, 0x99CCFF, 0xCC99FF, 0xFFFFFF,
		0x9999FF, 0x993366, 0xFFFFCC, 0xCCFFFF, 0x660066, 0xFF8080, 0x0066CC, 0xCCCCFF,
		0x000080, 0xFF00FF, 0xFFFF00, 0x00FFFF, 0x800080, 0x800000, 0x008080, 0x0000FF
	};

	static {
		for (int i = 0; i < DEFAULT_COLORS.length; i++) {
			DEFAULT_COLORS[i] |= 0xFF000000;
		}
	}

	private PaletteDefaults() {
	}

	/** A copy of the default colours. */
	public static int[] getDefaultColors() {
		return DEFAULT_COLORS.clone();
	}

	/** The system colour for an index of 56 or more, or null for a palette index. */
	public static Color getSystemColor(int index) {
		switch (index) {
			case AUTO_FOREGROUND:
				return new Color(SystemColor.windowText.getRGB());
			case AUTO_BACKGROUND:
				return new Color(SystemColor.window.getRGB());
			case 58:
				return new Color(SystemColor.windowBorder.getRGB());
			case 59:
				return new Color(SystemColor.info.getRGB());
			case 60:
				return new Color(SystemColor.infoText.getRGB());
			default:
				return index >= COLOR_COUNT ? Color.black : null;
		}
	}
}
