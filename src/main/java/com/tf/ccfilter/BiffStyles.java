package com.tf.ccfilter;

import com.tf.xcom.ccformat.format.CcFormatCellFormat;

/**
 * Conversions between the style values of the book and those of a binary workbook: border
 * line codes and colour indexes.
 */
public final class BiffStyles {

	/** The book's border code (pattern plus weight) for each line style code of the file. */
	private static final byte[] BORDERS = { 0, 1, 2, 33, 17, 3, 10, 25, 42, 49, 50, 57, 58, 66 };

	private BiffStyles() {
	}

	public static byte borderFromFile(int code) {
		return code >= 0 && code < BORDERS.length ? BORDERS[code] : 1;
	}

	/** The file's line style code for a border code of the book. */
	public static int borderToFile(byte border) {
		if (border == 0) {
			return 0;
		}
		for (int i = 0; i < BORDERS.length; i++) {
			if (BORDERS[i] == border) {
				return i;
			}
		}
		int weight = border & 7;
		return weight >= 3 ? 5 : weight == 2 ? 2 : 1;
	}

	/** The file's colour index for a palette index of the book; auto is the file's automatic colour. */
	public static int colorToFile(int index, int auto) {
		if (index == CcFormatCellFormat.COLOR_AUTO_FOREGROUND) {
			return auto;
		}
		if (index == CcFormatCellFormat.COLOR_AUTO_BACKGROUND) {
			return 65;
		}
		if (index >= 0 && index < 56) {
			return index + 8;
		}
		return auto;
	}
}
