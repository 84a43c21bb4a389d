package com.tf.calcview.io.xml;

import com.tf.ccdoc.CalcBook;

/**
 * The reader of the current XML spreadsheet format (with the spreadsheet namespace and "ss:"
 * attributes). It prepares the book: the sheets read replace the ones the book had.
 */
public abstract class SpreadsheetXmlReader extends BaseXmlReader {

	protected SpreadsheetXmlReader(CalcBook book) {
		super(book, true);
	}
}
