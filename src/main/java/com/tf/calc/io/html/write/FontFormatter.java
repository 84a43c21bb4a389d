package com.tf.calc.io.html.write;

import com.tf.ccdoc.CalcBook;
import com.tf.xcom.ccformat.format.CellFormat;

/**
 * Turns the fonts of a book into CSS rules, one per font index, named "font" + index; rich text
 * runs refer to them by class.
 */
public class FontFormatter {

	private final CalcBook book;
	private final CellFormatter cellFormatter;

	public FontFormatter(CalcBook book) {
		this.book = book;
		this.cellFormatter = new CellFormatter(book, true);
	}

	public CssRule createStyle(short index) {
		CssRule rule = new CssRule(index, "font" + index, true);
		Object f = book.getFonts().get(index);
		if (f instanceof CellFormat) {
			cellFormatter.addFont(rule, (CellFormat) f);
		}
		return rule;
	}
}
