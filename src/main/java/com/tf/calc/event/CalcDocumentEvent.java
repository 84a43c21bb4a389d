package com.tf.calc.event;

import com.tf.xcom.ccutil.NumericValue;

/**
 * A cell change of a document update as the undo recorder reads it. The getters give the values
 * in the order the cell undo takes them: row, column, value before, value after, column format
 * before, row format before, column format after, row format after.
 */
public class CalcDocumentEvent extends CellChangeEvent {

	private static final long serialVersionUID = 1L;

	public CalcDocumentEvent(Object source) {
		super(source);
	}

	public CalcDocumentEvent(CellChangeEvent e) {
		super(e);
	}

	public int getFirstRow() {
		return getRow();
	}

	public int getFirstColumn() {
		return getColumn();
	}

	/** The value of the cell before the change. */
	public NumericValue getLastRow() {
		return getOldValue();
	}

	/** The value of the cell after the change. */
	public NumericValue getLastColumn() {
		return getNewValue();
	}

	/** The column format before the change. */
	public int getOldValues() {
		return getOldColumnFormat();
	}

	/** The row format before the change. */
	public int getNewValues() {
		return getOldRowFormat();
	}

	/** The column format after the change. */
	public int getOldFormats() {
		return getNewColumnFormat();
	}

	/** The row format after the change. */
	public int getNewFormats() {
		return getNewRowFormat();
	}
}
