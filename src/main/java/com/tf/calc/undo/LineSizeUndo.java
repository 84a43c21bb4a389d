package com.tf.calc.undo;

import com.tf.calc.control.FormulaEditPane;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.NumericValue;

/**
 * The undo of one cell changed by a replace. Made with the cell position only, it records the
 * cell before (recordBefore) and after (recordAfter) the replace; made from a change event, it
 * holds copies of the value before and after, and the column and row formats of the cell.
 */
public class LineSizeUndo extends CellRangeUndo {

	private static final long serialVersionUID = 1L;

	private int oldColumnFormat = -1;
	private int oldRowFormat = -1;
	private int newColumnFormat = -1;
	private int newRowFormat = -1;

	public LineSizeUndo(CellEditorView view, SheetDocument sheet, int row, int col, RangeList selection,
			FormulaEditPane control) {
		super(view, sheet, row, col, selection, control, false, false);
	}

	public LineSizeUndo(CellEditorView view, SheetDocument sheet, int row, int col, NumericValue oldValue,
			NumericValue newValue, int oldColumnFormat, int oldRowFormat, int newColumnFormat, int newRowFormat,
			RangeList selection, FormulaEditPane control) {
		super(view, sheet, row, col, oldValue, newValue, oldColumnFormat, oldRowFormat, newColumnFormat,
				newRowFormat, selection, control);
		this.oldColumnFormat = oldColumnFormat;
		this.oldRowFormat = oldRowFormat;
		this.newColumnFormat = newColumnFormat;
		this.newRowFormat = newRowFormat;
	}

	public int getOldColumnFormat() {
		return oldColumnFormat;
	}

	public int getOldRowFormat() {
		return oldRowFormat;
	}

	public int getNewColumnFormat() {
		return newColumnFormat;
	}

	public int getNewRowFormat() {
		return newRowFormat;
	}
}
