/*
 * Reads the older spreadsheet XML format through BaseXmlReader, creating each sheet as a
 * SheetDocument bound to the book cast to CalcDocument.
 */
package com.tf.calc.io.xml;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcview.io.xml.BaseXmlReader;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;

public class LegacyXmlReader extends BaseXmlReader {

	LegacyXmlReader(CalcBook book, boolean doPrepairing) {
		super(book, doPrepairing);
	}
	
	protected ActiveSheet createSheet(int which) {
		return new SheetDocument((CalcDocument)this.book,  which);
	}
}
