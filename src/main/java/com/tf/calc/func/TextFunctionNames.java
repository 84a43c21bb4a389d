package com.tf.calc.func;

import com.tf.common.i18n.LocaleManager;
import com.tf.xcom.ccformat.format.LocaleCodes;

/**
 * The local name of the currency text function for the current locale (WON, YEN, ...): DOLLAR
 * with the currency of the locale. Rows are {name, class name below "com.tf.calc.func."}; there
 * is no row where the local name is DOLLAR itself.
 */
public final class TextFunctionNames {

	private TextFunctionNames() {
	}

	public static Object[][] getNameTable() {
		String key = LocaleCodes.getCode(LocaleManager.getLocale());
		Object[][] locales = FunctionDefinitions.getLocaleTable();
		for (int i = 0; i < locales.length; i++) {
			if (locales[i][0].equals(key)) {
				String name = (String) locales[i][1];
				if (!"DOLLAR".equals(name)) {
					return new Object[][] { { name, "standard.text.DOLLAR" } };
				}
				break;
			}
		}
		return new Object[0][];
	}
}
