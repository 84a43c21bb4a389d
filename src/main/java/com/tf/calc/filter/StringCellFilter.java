package com.tf.calc.filter;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.ccfilter.TextImportFilter;

import java.io.IOException;

public class StringCellFilter extends TextImportFilter {
	
	public StringCellFilter(CalcDocument doc, String encoding) {
		super(doc, encoding);
	}
	
	/**
	 * Each value is stored as input on the active sheet, which must be a SheetDocument.
	 */
	protected void setCellValue(int r, int c, String value) throws IOException {
		((SheetDocument)book.getSheet(book.getActiveSheetIndex())).setCellInput(new com.tf.ccdoc.RangeList(r, c), r, c, value, false);
	}
	
}
