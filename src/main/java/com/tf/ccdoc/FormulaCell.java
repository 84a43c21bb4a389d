package com.tf.ccdoc;

import com.tf.xcom.ccutil.NumericValue;

/**
 * A cell holding a formula (token bytes) and its last result: a number, text, logical value or
 * error code. It knows its book, sheet index, row and column, its style and a flag byte (bit 1 needs
 * recalculation, 2 protected, 8 spilled).
 */
public abstract class FormulaCell extends Cell implements Cloneable {

	public static final byte TYPE_NUMBER = 0;
	public static final byte TYPE_TEXT = 1;
	public static final byte TYPE_BOOLEAN = 2;
	public static final byte TYPE_ERROR = 3;

	protected CalcBook book;
	private int sheetIndex;
	private int row;
	private int col;
	private byte[] formula;
	private byte flags;
	private byte resultType = TYPE_NUMBER;
	private short style;
	private double number;
	private String text;

	protected FormulaCell(FormulaCell source) {
		this.book = source.book;
		this.sheetIndex = source.sheetIndex;
		this.row = source.row;
		this.col = source.col;
		this.formula = source.formula == null ? null : source.formula.clone();
		this.flags = source.flags;
		this.resultType = source.resultType;
		this.style = source.style;
		this.number = source.number;
		this.text = source.text;
	}

	/** A cell whose numeric result is already known: numLongValue holds the bits of the double. */
	protected FormulaCell(CalcBook book, int sheetIndex, int row, int col, byte[] formula, long numLongValue, byte flags, short style) {
		this.book = book;
		this.style = style;
		initialize(sheetIndex, row, col, formula, flags);
		this.number = Double.longBitsToDouble(numLongValue);
	}

	/** A cell whose result is set afterwards. */
	protected FormulaCell(CalcBook book, int sheetIndex, int row, int col, byte[] formula, byte flags, short style) {
		this.book = book;
		this.style = style;
		initialize(sheetIndex, row, col, formula, flags);
	}

	/** Sets position, formula and flags; the result becomes the number 0. */
	public void initialize(int sheetIndex, int row, int col, byte[] formula, byte flags) {
		this.sheetIndex = sheetIndex;
		this.row = row;
		this.col = col;
		this.formula = formula;
		this.flags = flags;
		this.resultType = TYPE_NUMBER;
		this.text = null;
		this.number = 0;
	}

	public CalcBook getDocument() {
		return book;
	}

	public CalcBook getBook() {
		return book;
	}

	public int getSheetIndex() {
		return sheetIndex;
	}

	public void setSheetIndex(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public int getSheet() {
		return sheetIndex;
	}

	public void setSheet(int sheetIndex) {
		this.sheetIndex = sheetIndex;
	}

	public int getLocation() {
		return sheetIndex;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRowIndex() {
		return row;
	}

	public int getRowKey() {
		return row;
	}

	public int y() {
		return row;
	}

	public void setY(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getColumn() {
		return col;
	}

	public void setColumn(int col) {
		this.col = col;
	}

	public int getColumnIndex() {
		return col;
	}

	public int x() {
		return col;
	}

	public void setX(int col) {
		this.col = col;
	}

	public byte[] getFormula() {
		return formula;
	}

	public void setFormula(byte[] formula) {
		this.formula = formula;
	}

	/** The row the formula's relative references are based on. */
	public int getFormulaBase() {
		return row;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	/**
	 * The first three bytes of the formula (length word, then the first token), unsigned; a third
	 * value of 1 marks a cell of an array or shared formula.
	 */
	public int[] getTypeFlags() {
		int[] t = new int[3];
		for (int i = 0; i < 3 && formula != null && i < formula.length; i++) {
			t[i] = formula[i] & 0xff;
		}
		return t;
	}

	/**
	 * Kind of the last result in the value type codes of NumericValue, as the callers read it: a
	 * number 33 (TYPE_DOUBLE), text 2, a boolean 3, an error 4.
	 */
	public int getResultType() {
		switch (resultType) {
		case TYPE_TEXT:
			return NumericValue.TYPE_TEXT;
		case TYPE_BOOLEAN:
			return NumericValue.TYPE_BOOLEAN;
		case TYPE_ERROR:
			return NumericValue.TYPE_ERROR;
		default:
			return NumericValue.TYPE_DOUBLE;
		}
	}

	public short getStyle() {
		return style;
	}

	public void setStyle(short style) {
		this.style = style;
	}

	public boolean isNumeric() {
		return resultType == TYPE_NUMBER;
	}

	public double getNumber() {
		return resultType == TYPE_NUMBER ? number : 0;
	}

	public double getResult() {
		return getNumber();
	}

	public long getLongValue() {
		return Double.doubleToLongBits(number);
	}

	/** The stored token bytes, as handed to the constructors when a cell is copied. */
	public byte[] getCachedValue() {
		return formula;
	}

	public byte getError() {
		return resultType == TYPE_ERROR ? (byte) number : 0;
	}

	public void setNumber(double value) {
		resultType = TYPE_NUMBER;
		number = value;
		text = null;
	}

	public void setText(String value) {
		resultType = TYPE_TEXT;
		text = value;
		number = 0;
	}

	public String getResultText() {
		return resultType == TYPE_TEXT ? text : null;
	}

	public void setBoolean(boolean value) {
		resultType = TYPE_BOOLEAN;
		number = value ? 1 : 0;
		text = null;
	}

	public boolean getResultBoolean() {
		return resultType == TYPE_BOOLEAN && number != 0;
	}

	public void setError(byte code) {
		resultType = TYPE_ERROR;
		number = code;
		text = null;
	}

	public boolean isFormulaCell() {
		return true;
	}

	public boolean isFormula() {
		return true;
	}

	public boolean isNumber() {
		return resultType == TYPE_NUMBER;
	}

	public boolean isText() {
		return resultType == TYPE_TEXT;
	}

	public boolean isBoolean() {
		return resultType == TYPE_BOOLEAN;
	}

	public boolean isError() {
		return resultType == TYPE_ERROR;
	}

	public String getText() {
		return getResultText();
	}

	public boolean getBoolean() {
		return getResultBoolean();
	}

	/** The result as an object: Double, String, Boolean or ErrorValue. */
	public Object getValue() {
		switch (resultType) {
		case TYPE_TEXT:
			return text;
		case TYPE_BOOLEAN:
			return Boolean.valueOf(number != 0);
		case TYPE_ERROR:
			return new com.tf.ccformula.ErrorValue((byte) number);
		default:
			return new Double(number);
		}
	}

	/** Marks the cached result stale; sheetIndex is the sheet whose change caused it. */
	public void invalidate(int sheetIndex) {
		setNeedsRecalc(true);
	}

	/** Drops the cached result and marks the cell for recalculation. */
	public void resetCache() {
		text = null;
		number = 0;
		resultType = TYPE_NUMBER;
		setNeedsRecalc(true);
	}

	public boolean isNeedsRecalc() {
		return (flags & 1) != 0;
	}

	public void setNeedsRecalc(boolean on) {
		flags = (byte) (on ? (flags | 1) : (flags & ~1));
	}

	public boolean isSpilled() {
		return (flags & 8) != 0;
	}

	public void setSpilled(boolean on) {
		flags = (byte) (on ? (flags | 8) : (flags & ~8));
	}

	/**
	 * Gets the cell ready to be written: with bit 2 of mode set and keepLocked false the recalc mark
	 * is cleared; the cell is returned for writing at baseRow.
	 */
	public NumericValue prepareRecord(int mode, short baseRow, boolean keepLocked) {
		if ((mode & 2) != 0 && !keepLocked) {
			setNeedsRecalc(false);
		}
		return this;
	}

	public Object clone() {
		FormulaCell c = (FormulaCell) super.clone();
		if (formula != null) {
			c.formula = formula.clone();
		}
		return c;
	}
}
