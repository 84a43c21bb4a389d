package com.tf.calcedit.util;

/**
 * Sheet helpers for edits that remember the sheet they were made on.
 */
public final class SheetUtils {

	private SheetUtils() {
	}

	/** Whether two sheet ids name the same sheet; a negative id names no sheet. */
	public static boolean isSameSheet(int sheetId, int otherId) {
		return sheetId >= 0 && sheetId == otherId;
	}
}
