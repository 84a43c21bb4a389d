package com.tf.calc.func;

import java.util.Arrays;

/**
 * The function lists of the Insert Function dialog, one per category from the third entry of the
 * category list on, sorted by name. The Text list ends with one more slot for the local name of
 * the currency text function: the dialog drops it when that name is DOLLAR, and writes the local
 * name into it otherwise.
 */
public final class FunctionGroups {

	private static final int TEXT = 9;

	public static final String[][] names;

	static {
		String[][] catalog = FunctionCatalog.categoryFunctionNames;
		names = new String[catalog.length][];
		for (int c = 0; c < catalog.length; c++) {
			String[] list = catalog[c].clone();
			Arrays.sort(list);
			if (c == TEXT) {
				String[] withLocal = new String[list.length + 1];
				System.arraycopy(list, 0, withLocal, 0, list.length);
				withLocal[list.length] = "DOLLAR";
				list = withLocal;
			}
			names[c] = list;
		}
	}

	private FunctionGroups() {
	}
}
