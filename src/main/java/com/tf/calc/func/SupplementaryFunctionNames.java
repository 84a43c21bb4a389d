package com.tf.calc.func;

/**
 * Add-in math and statistical functions outside the built-in numbering. Rows are {name, class name below "com.tf.calc.func."}; none of these functions has an
 * implementation, so the table has no rows and such names stay unknown names in formulas.
 */
public final class SupplementaryFunctionNames {

	private static final Object[][] NAMES = new Object[0][];

	private SupplementaryFunctionNames() {
	}

	public static Object[][] getNameTable() {
		return NAMES;
	}
}
