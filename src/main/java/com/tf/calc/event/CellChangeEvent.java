package com.tf.calc.event;

import com.tf.xcom.ccutil.NumericValue;

import java.util.EventObject;

/**
 * A change of one cell of a sheet: its position, its value before and after, and the formats of
 * its column and row before and after. The source is the sheet document. The events that open
 * and close a run of changes carry only the source.
 */
public class CellChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private int row = -1;
	private int column = -1;
	private NumericValue oldValue;
	private NumericValue newValue;
	private int oldColumnFormat;
	private int oldRowFormat;
	private int newColumnFormat;
	private int newRowFormat;

	public CellChangeEvent(Object source) {
		super(source);
	}

	/** A copy of the given event with the same source and values. */
	public CellChangeEvent(CellChangeEvent e) {
		super(e.getSource());
		row = e.row;
		column = e.column;
		oldValue = e.oldValue;
		newValue = e.newValue;
		oldColumnFormat = e.oldColumnFormat;
		oldRowFormat = e.oldRowFormat;
		newColumnFormat = e.newColumnFormat;
		newRowFormat = e.newRowFormat;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public NumericValue getOldValue() {
		return oldValue;
	}

	public void setOldValue(NumericValue oldValue) {
		this.oldValue = oldValue;
	}

	public NumericValue getNewValue() {
		return newValue;
	}

	public void setNewValue(NumericValue newValue) {
		this.newValue = newValue;
	}

	public int getOldColumnFormat() {
		return oldColumnFormat;
	}

	public void setOldColumnFormat(int format) {
		this.oldColumnFormat = format;
	}

	public int getOldRowFormat() {
		return oldRowFormat;
	}

	public void setOldRowFormat(int format) {
		this.oldRowFormat = format;
	}

	public int getNewColumnFormat() {
		return newColumnFormat;
	}

	public void setNewColumnFormat(int format) {
		this.newColumnFormat = format;
	}

	public int getNewRowFormat() {
		return newRowFormat;
	}

	public void setNewRowFormat(int format) {
		this.newRowFormat = format;
	}
}
