package com.tf.calc.formula;

import com.tf.calc.doc.CalcDocument;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccformula.ErrorValue;

/**
 * Tells what kind of value a compiled formula gives, by evaluating it on the active sheet.
 */
public final class FormulaTypeAnalyzer {

	public static final int NUMBER = 0;
	/** Text, or a name that nothing defines (text typed where a value is wanted). */
	public static final int TEXT = 1;
	public static final int ARRAY = 2;
	public static final int UNKNOWN = 3;
	public static final int LOGICAL = 4;
	public static final int REFERENCE = 5;
	public static final int ERROR = 16;

	private FormulaTypeAnalyzer() {
	}

	public static int getResultType(CalcDocument doc, byte[] tokens) {
		if (tokens == null) {
			return UNKNOWN;
		}
		Object value;
		try {
			value = new FormulaEvaluator(doc).evaluateAt(tokens, doc.getActiveSheetIndex());
		} catch (RuntimeException e) {
			return UNKNOWN;
		}
		if (value instanceof Number) {
			return NUMBER;
		}
		if (value instanceof String) {
			return TEXT;
		}
		if (value instanceof Boolean) {
			return LOGICAL;
		}
		if (value instanceof CcDocumentRowRange || value instanceof CellRange) {
			return REFERENCE;
		}
		if (value instanceof Object[][] || value instanceof double[][]) {
			return ARRAY;
		}
		if (value instanceof ErrorValue) {
			// #NAME?: a word that is neither a function, a name nor a reference
			return ((ErrorValue) value).getIndex() == 4 ? TEXT : ERROR;
		}
		return UNKNOWN;
	}
}
