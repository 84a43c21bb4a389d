package com.tf.calc.doc;

import com.tf.ccdoc.CcDocumentRowRange;

/**
 * The owner of a formula that the reference updater keeps: a formula cell, a defined name or a
 * chart. When sheets or cells move, the updater asks the owner to adjust the references of its
 * formula and to calculate it again. The owners are sheet editors (see {@link SheetEditor}); the
 * defaults pass each request on to the matching sheet editor operation.
 */
public interface FormulaOwner {

	/** A sheet was inserted (delta 1) or deleted (delta -1) at the index. */
	default void shiftSheet(int sheet, int delta) {
		if (this instanceof SheetEditor) {
			((SheetEditor) this).insertSpace(sheet, delta);
		}
	}

	/** A sheet moved from one index to another. */
	default void moveSheet(int from, int to) {
		if (this instanceof SheetEditor) {
			((SheetEditor) this).removeSpace(from, to);
		}
	}

	/** Cells of the range on the sheet were inserted or deleted (count) along rows or columns. */
	default void shiftCells(int sheet, CcDocumentRowRange range, int count, boolean rows) {
		if (this instanceof SheetEditor) {
			((SheetEditor) this).putEntry(sheet, range, count, rows);
		}
	}

	/** The range on the sheet was deleted: references into it become invalid. */
	default void clearArea(int sheet, CcDocumentRowRange range) {
		if (this instanceof SheetEditor) {
			((SheetEditor) this).addEntry(sheet, range);
		}
	}

	/** Calculates the formula again from its tokens. */
	default void recalculate() {
		if (this instanceof SheetEditor) {
			((SheetEditor) this).clear();
		}
	}
}
