package com.tf.calc.func;

/**
 * Add-in date and time functions: functions outside the built-in numbering, written into
 * formulas as add-in names. Rows are {name, class name below "com.tf.calc.func."}.
 */
public final class ExtendedFunctionNames {

	private static final Object[][] NAMES = {
		{ "WORKDAY", "extended.date.WORKDAY" },
	};

	private ExtendedFunctionNames() {
	}

	public static Object[][] getNameTable() {
		return NAMES;
	}
}
