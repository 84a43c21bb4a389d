package com.tf.ccdoc;

/**
 * A cell record read from a file: row, column, style index and value type, before its value is put
 * into the sheet.
 */
public class CellStore {

	private final int row;
	private final int column;
	private short styleIndex;
	private short valueType;

	public CellStore(int row, int column, short styleIndex, short valueType) {
		this.row = row;
		this.column = column;
		this.styleIndex = styleIndex;
		this.valueType = valueType;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public short getStyleIndex() {
		return styleIndex;
	}

	public void setStyleIndex(short styleIndex) {
		this.styleIndex = styleIndex;
	}

	public short getValueType() {
		return valueType;
	}

	public void setValueType(short valueType) {
		this.valueType = valueType;
	}
}
