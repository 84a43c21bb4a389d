package com.tf.calc.func.standard.statistical;

import com.tf.ccdoc.ActiveSheet;

/**
 * Cell tests shared by the counting functions.
 */
public final class STATISTICAL {

	private STATISTICAL() {
	}

	/** Whether the cell holds a number (a date or time is a number); formulas count by their result. */
	public static boolean isNumber(ActiveSheet sheet, int row, int col) {
		return sheet.isNumber(row, col);
	}

	/** The number in the cell; 0 when it holds none. */
	public static double getNumber(ActiveSheet sheet, int row, int col) {
		if (!sheet.isNumber(row, col)) {
			return 0;
		}
		return sheet.getNumber(row, col);
	}
}
