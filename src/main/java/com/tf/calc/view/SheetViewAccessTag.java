package com.tf.calc.view;

/**
 * Marks the package constructor of FormulaDocumentListener that CalcSheetView uses.
 */
final class SheetViewAccessTag {

	private SheetViewAccessTag() {
	}
}
