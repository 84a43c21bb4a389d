package com.tf.drawing.util;

import java.awt.Color;

import com.tf.common.control.TFColorChooser;
import com.tf.drawing.ColorIndexProvider;
import com.tf.drawing.ColorMap;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.ShapeFormat;

/**
 * Applies colours picked in a colour chooser to shape formats. A palette index is turned into
 * RGB through the document's colour map, else through the main bean's
 * {@link ColorIndexProvider}, else through the chooser's own palette.
 */
public final class ColorUtils {

	/** The fill of the automatic colour. */
	public static final int AUTOMATIC_FILL = 0xFFFFFF;
	/** The line of the automatic colour. */
	public static final int AUTOMATIC_LINE = 0x000000;

	private ColorUtils() {
	}

	/** Sets the fill of the format to the chooser's colour; "none" removes the fill. */
	public static void applyFillColor(ShapeFormat format, TFColorChooser chooser, ColorMap map,
			DrawingMainBean bean) {
		int index = chooser.getSelectedColorIndex();
		if (index == TFColorChooser.NONE) {
			format.setFilled(false);
			return;
		}
		format.setFilled(true);
		if (index == TFColorChooser.AUTOMATIC) {
			format.setFillColor(AUTOMATIC_FILL);
			format.setFillColorIndex(-1);
			return;
		}
		int rgb = toRGB(index, chooser, map, bean);
		if (rgb >= 0) {
			format.setFillColor(rgb);
			format.setFillColorIndex(index);
		}
	}

	/** Sets the line of the format to the chooser's colour; "none" removes the line. */
	public static void applyLineColor(ShapeFormat format, TFColorChooser chooser, ColorMap map,
			DrawingMainBean bean) {
		int index = chooser.getSelectedColorIndex();
		if (index == TFColorChooser.NONE) {
			format.setLined(false);
			return;
		}
		format.setLined(true);
		if (index == TFColorChooser.AUTOMATIC) {
			format.setLineColor(AUTOMATIC_LINE);
			format.setLineColorIndex(-1);
			return;
		}
		int rgb = toRGB(index, chooser, map, bean);
		if (rgb >= 0) {
			format.setLineColor(rgb);
			format.setLineColorIndex(index);
		}
	}

	/** The RGB value of a palette index, or -1 when it cannot be worked out. */
	public static int toRGB(int index, TFColorChooser chooser, ColorMap map, DrawingMainBean bean) {
		if (index < 0) {
			return -1;
		}
		if (map != null && map.contains(index)) {
			return map.getRGB(index);
		}
		if (bean != null && bean.getDrawingSettings() instanceof ColorIndexProvider) {
			ColorIndexProvider p = (ColorIndexProvider) bean.getDrawingSettings();
			if (p.isValidColorIndex(index)) {
				return p.getColorValue(index) & 0xFFFFFF;
			}
		}
		Color c = chooser == null ? null : chooser.getSelectedColor();
		return c == null ? -1 : c.getRGB() & 0xFFFFFF;
	}
}
