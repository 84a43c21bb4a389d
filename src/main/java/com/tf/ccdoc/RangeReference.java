package com.tf.ccdoc;

/** Formula tokens of a plain range reference on one sheet, and the test whether tokens are one. */
public final class RangeReference {

	private RangeReference() {
	}

	/** True when the tokens refer to exactly the given block of the given sheet. */
	public static boolean matches(CalcBook book, byte[] tokens, int sheet, int firstRow, int firstCol, int lastRow,
			int lastCol) {
		CellRange r = CellRange.fromFormula(book, tokens);
		if (r == null || r.size() != 1 || r.getSheetIndex() != sheet) return false;
		CcDocumentRowRange a = r.get(0);
		return a.getFirstRow() == firstRow && a.getFirstColumn() == firstCol && a.getLastRow() == lastRow
				&& a.getLastColumn() == lastCol;
	}

	/** Tokens of the absolute reference to the block of the sheet. */
	public static byte[] create(CalcBook book, int sheet, int firstRow, int firstCol, int lastRow, int lastCol) {
		CellRange r = new CellRange(sheet, firstRow, firstCol, lastRow, lastCol);
		r.setAbsolute(true);
		return r.toFormula(book);
	}
}
