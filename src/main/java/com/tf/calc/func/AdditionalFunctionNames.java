package com.tf.calc.func;

/**
 * Add-in engineering and conversion functions outside the built-in numbering. Rows are {name, class name below "com.tf.calc.func."}; none of these functions has an
 * implementation, so the table has no rows and such names stay unknown names in formulas.
 */
public final class AdditionalFunctionNames {

	private static final Object[][] NAMES = new Object[0][];

	private AdditionalFunctionNames() {
	}

	public static Object[][] getNameTable() {
		return NAMES;
	}
}
