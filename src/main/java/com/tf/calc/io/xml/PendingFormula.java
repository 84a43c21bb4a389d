/*
 * Holds a formula and its sheet, row and column until XmlReader parses it after reading ends.
 */
package com.tf.calc.io.xml;

class PendingFormula {
	
	int sheetIndex = 0;
	int row = 0;
	int column = 0;
	String formula;
	
	PendingFormula(int sheetIndex, int row, int column, String formula) {
		this.sheetIndex = sheetIndex;
		this.row = row;
		this.column = column;
		this.formula = formula;
	}
}
