package com.tf.calc.func;

/**
 * The local names of the currency text function (WON, YEN, ...): each is DOLLAR with the
 * currency of its locale. Rows are {name, class name below "com.tf.calc.func."}, built from the
 * locale table of FunctionDefinitions.
 */
public final class TextFunctionNames {

	private static Object[][] names;

	private TextFunctionNames() {
	}

	public static synchronized Object[][] getNameTable() {
		if (names == null) {
			Object[][] locales = FunctionDefinitions.getLocaleTable();
			java.util.ArrayList rows = new java.util.ArrayList();
			java.util.HashSet seen = new java.util.HashSet();
			for (int i = 0; i < locales.length; i++) {
				String name = (String) locales[i][1];
				if (!"DOLLAR".equals(name) && seen.add(name)) {
					rows.add(new Object[] { name, "standard.text.DOLLAR" });
				}
			}
			names = (Object[][]) rows.toArray(new Object[rows.size()][]);
		}
		return names;
	}
}
