package com.tf.calc.event;

import com.tf.xcom.ccutil.NumericValue;

/**
 * A cell change as the find and replace dialog reads it to build its undo step. The getters give
 * the values in the order the cell undo takes them: row, column, value before, value after,
 * column and row format before, column format after (getNewSize) and row format after
 * (getNewRowSize).
 */
public class DocumentEditEvent extends CellChangeEvent {

	private static final long serialVersionUID = 1L;

	public DocumentEditEvent(Object source) {
		super(source);
	}

	public DocumentEditEvent(CellChangeEvent e) {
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
	public int getEditType() {
		return getOldColumnFormat();
	}

	/** The row format before the change. */
	public int getOldSize() {
		return getOldRowFormat();
	}

	/** The column format after the change. */
	public int getNewSize() {
		return getNewColumnFormat();
	}

	/** The row format after the change. */
	public int getNewRowSize() {
		return getNewRowFormat();
	}
}
