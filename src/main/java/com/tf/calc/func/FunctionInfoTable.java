package com.tf.calc.func;

import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.FormulaCell;

/**
 * What a formula evaluator offers the functions and the document: the value of token bytes, of a
 * formula cell, and the range that token bytes refer to.
 */
public interface FunctionInfoTable {

	/** The value of formula token bytes evaluated at the first cell of the first sheet. */
	Object evaluate(byte[] tokens);

	/** The value of the formula of a cell, relative references taken from that cell. */
	Object evaluateCell(FormulaCell cell);

	/** The range that formula token bytes refer to on a sheet, or null when they refer to none. */
	CellRange evaluateRef(byte[] tokens, int sheetIndex);
}
