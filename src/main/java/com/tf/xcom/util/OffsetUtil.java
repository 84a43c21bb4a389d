package com.tf.xcom.util;

import java.awt.Adjustable;

/**
 * Scroll offsets as pixel distances from the top-left of the sheet.
 */
public final class OffsetUtil {

	private OffsetUtil() {
	}

	/** A pixel offset; a negative one counts as 0. */
	public static int toPixels(int offset) {
		return offset < 0 ? 0 : offset;
	}

	/** The current value of a scroll bar. */
	public static int toPixels(Adjustable scroll) {
		return scroll == null ? 0 : toPixels(scroll.getValue());
	}
}
