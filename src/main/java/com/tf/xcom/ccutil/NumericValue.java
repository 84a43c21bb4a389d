package com.tf.xcom.ccutil;

/**
 * The value held by one cell: empty, blank (style only), number, text, boolean or error, plus the
 * cell's style (XF) index. Formula cells extend this class: they return their token bytes from
 * getFormula() and keep their last result in the same fields, so the value getters give the
 * result.
 *
 * Type codes (getType, getResultType, getAlignCode): 0 empty, 2 text, 3 boolean, 4 error, 5 blank,
 * 17 a whole number, 33 any other number; 1 is a number of either kind where a result type is not
 * known in detail.
 *
 * The kind and value getters are built on isNumber/isText/isBoolean/isError, getNumber, getText,
 * getBoolean, getError, getStyle and getFormula, so a subclass that keeps its value in its own
 * fields overrides those and the rest follows.
 */
public class NumericValue implements CellValue, CopyableValue, AbstractValue, AbstractCellValue, ValueBase {

	public static final byte TYPE_EMPTY = 0;
	public static final byte TYPE_NUMBER = 1;
	public static final byte TYPE_TEXT = 2;
	public static final byte TYPE_BOOLEAN = 3;
	public static final byte TYPE_ERROR = 4;
	public static final byte TYPE_BLANK = 5;
	public static final byte TYPE_FORMULA = 8;
	public static final byte TYPE_INTEGER = 17;
	public static final byte TYPE_DOUBLE = 33;

	/** BIFF error codes and their texts. */
	public static final byte ERROR_NULL = 0;
	public static final byte ERROR_DIV0 = 7;
	public static final byte ERROR_VALUE = 15;
	public static final byte ERROR_REF = 23;
	public static final byte ERROR_NAME = 29;
	public static final byte ERROR_NUM = 36;
	public static final byte ERROR_NA = 42;

	/** The shared value of a cell that does not exist; it cannot be changed. */
	public static final NumericValue EMPTY = new NumericValue(true);

	private byte type;
	private double number;
	private String text;
	private int stringIndex = -1;
	private boolean bool;
	private byte error;
	private short styleId;
	private boolean immutable;

	public NumericValue() {
	}

	private NumericValue(boolean immutable) {
		this.immutable = immutable;
	}

	protected NumericValue(NumericValue source) {
		copyValue(source);
		this.styleId = source.getStyle();
	}

	public NumericValue(double number, short styleId) {
		setNumber(number);
		this.styleId = styleId;
	}

	public NumericValue(String text, short styleId) {
		setText(text);
		this.styleId = styleId;
	}

	public NumericValue(boolean value, short styleId) {
		setBoolean(value);
		this.styleId = styleId;
	}

	public NumericValue(byte errorCode, short styleId) {
		setError(errorCode);
		this.styleId = styleId;
	}

	/** A blank value: a cell that holds only its style. */
	public static NumericValue createBlank(short styleId) {
		NumericValue v = new NumericValue();
		v.setBlank();
		v.styleId = styleId;
		return v;
	}

	/**
	 * Makes a value from an evaluation result: Double/Number, String, Boolean, a Byte error code,
	 * or null for blank.
	 */
	public static NumericValue valueOf(Object value, short styleId) {
		NumericValue v = new NumericValue();
		v.styleId = styleId;
		if (value == null) {
			v.setBlank();
		} else if (value instanceof Number && !(value instanceof Byte)) {
			v.setNumber(((Number) value).doubleValue());
		} else if (value instanceof Byte) {
			v.setError(((Byte) value).byteValue());
		} else if (value instanceof Boolean) {
			v.setBoolean(((Boolean) value).booleanValue());
		} else if (value instanceof NumericValue) {
			v.copyValue((NumericValue) value);
		} else {
			v.setText(value.toString());
		}
		return v;
	}

	private void checkMutable() {
		if (immutable) {
			throw new UnsupportedOperationException("immutable cell value");
		}
	}

	/** Copies the value (not the style) of source; a formula source gives its result. */
	protected void copyValue(NumericValue source) {
		if (source.isError()) {
			setError(source.getError());
		} else if (source.isBoolean()) {
			setBoolean(source.getBoolean());
		} else if (source.isText()) {
			setText(source.getText(), source.getStringIndex());
		} else if (source.isNumber()) {
			setNumber(source.getNumber());
		} else if (source.isBlank()) {
			setBlank();
		} else {
			setEmpty();
		}
	}

	// ---- setters

	public void setNumber(double value) {
		checkMutable();
		clearValue();
		number = value;
		type = (value == Math.rint(value) && Math.abs(value) <= Integer.MAX_VALUE) ? TYPE_INTEGER : TYPE_DOUBLE;
	}

	public void setText(String value) {
		checkMutable();
		clearValue();
		text = value == null ? "" : value;
		type = TYPE_TEXT;
	}

	/** Text that is also entry index in the book's shared string table. */
	public void setText(String value, int index) {
		setText(value);
		stringIndex = index;
	}

	public void setStringIndex(int index) {
		checkMutable();
		stringIndex = index;
	}

	public void setBoolean(boolean value) {
		checkMutable();
		clearValue();
		bool = value;
		number = value ? 1 : 0;
		type = TYPE_BOOLEAN;
	}

	public void setError(byte code) {
		checkMutable();
		clearValue();
		error = code;
		type = TYPE_ERROR;
	}

	public void setBlank() {
		checkMutable();
		clearValue();
		type = TYPE_BLANK;
	}

	public void setEmpty() {
		checkMutable();
		clearValue();
		type = TYPE_EMPTY;
	}

	private void clearValue() {
		number = 0;
		text = null;
		stringIndex = -1;
		bool = false;
		error = 0;
	}

	// ---- kind

	/** The value type; for a formula, the type of its result. */
	public int getType() {
		if (isError()) {
			return TYPE_ERROR;
		}
		if (isBoolean()) {
			return TYPE_BOOLEAN;
		}
		if (isText()) {
			return TYPE_TEXT;
		}
		if (isNumber()) {
			double d = getNumber();
			return (d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) ? TYPE_INTEGER : TYPE_DOUBLE;
		}
		if (isBlank()) {
			return TYPE_BLANK;
		}
		return TYPE_EMPTY;
	}

	/**
	 * The type of a formula's result (a number result that was never typed in detail is 1), or
	 * the value type for any other cell.
	 */
	public int getResultType() {
		int t = getType();
		if (t == TYPE_EMPTY && isFormula()) {
			return TYPE_NUMBER;
		}
		return t;
	}

	public boolean isEmpty() {
		return type == TYPE_EMPTY && !isFormula();
	}

	public boolean isBlank() {
		return type == TYPE_BLANK && !isFormula();
	}

	/** A blank cell or an empty text. */
	public boolean isBlankValue() {
		if (isFormula()) {
			return false;
		}
		return isBlank() || (isText() && getText() != null && getText().length() == 0);
	}

	public boolean isNumber() {
		return type == TYPE_INTEGER || type == TYPE_DOUBLE || type == TYPE_NUMBER;
	}

	/** A number, or a formula whose result is a number. */
	public boolean isNumeric() {
		return isNumber();
	}

	public boolean isText() {
		return type == TYPE_TEXT;
	}

	public boolean isString() {
		return isText();
	}

	public boolean isBoolean() {
		return type == TYPE_BOOLEAN;
	}

	public boolean isError() {
		return type == TYPE_ERROR;
	}

	/** The formula tokens of a formula cell; null for a plain value. */
	public byte[] getFormula() {
		return null;
	}

	public byte[] getFormulaBytes() {
		return getFormula();
	}

	public boolean isFormula() {
		return getFormula() != null;
	}

	/** A formula cell object (the cells of a sheet that hold formulas). */
	public boolean isFormulaCell() {
		return isFormula();
	}

	public boolean isCalcCell() {
		return isFormula();
	}

	public boolean isImmutable() {
		return immutable;
	}

	// ---- general alignment: numbers right, text left, booleans and errors centred

	/** A plain number: general alignment puts it to the right. */
	public boolean isHidden() {
		return !isFormula() && isNumber();
	}

	/** Plain text: general alignment puts it to the left. */
	public boolean isLeftAligned() {
		return !isFormula() && isText();
	}

	/** A plain boolean: centred. */
	public boolean isJustified() {
		return !isFormula() && isBoolean();
	}

	/** A plain error: centred. */
	public boolean isFilled() {
		return !isFormula() && isError();
	}

	/** A formula: its alignment follows its result type, getAlignCode(). */
	public boolean hasAlignCode() {
		return isFormula();
	}

	public int getAlignCode() {
		return getResultType();
	}

	// ---- values

	/** The number; a boolean gives 1 or 0, anything else 0. */
	public double getNumber() {
		if (type == TYPE_INTEGER || type == TYPE_DOUBLE || type == TYPE_NUMBER) {
			return number;
		}
		if (type == TYPE_BOOLEAN) {
			return bool ? 1 : 0;
		}
		return 0;
	}

	/** The number; a boolean counts as 1 or 0. */
	public double getNumericValue() {
		if (isBoolean()) {
			return getBoolean() ? 1 : 0;
		}
		return getNumber();
	}

	/**
	 * The value as an object: Double, String, Boolean, an ErrorValue for an error code, or null
	 * for an empty or blank cell.
	 */
	public Object getValue() {
		if (isError()) {
			return new com.tf.ccformula.ErrorValue(getError());
		}
		if (isBoolean()) {
			return Boolean.valueOf(getBoolean());
		}
		if (isText()) {
			return getText();
		}
		if (isNumber()) {
			return Double.valueOf(getNumber());
		}
		return null;
	}

	public boolean getBoolean() {
		if (type == TYPE_BOOLEAN) {
			return bool;
		}
		if (isNumber()) {
			return number != 0;
		}
		return false;
	}

	public byte getError() {
		return type == TYPE_ERROR ? error : 0;
	}

	public byte getErrorCode() {
		return getError();
	}

	/** The text of a text value; other values give their plain text (see getValueString). */
	public String getText() {
		if (type == TYPE_TEXT) {
			return text;
		}
		if (isText()) {
			return "";
		}
		return getValueString();
	}

	public String getString() {
		return isText() ? getText() : getValueString();
	}

	/** The index in the book's shared string table, -1 when the text is not in it. */
	public int getStringIndex() {
		return stringIndex;
	}

	/**
	 * An id that is equal for equal texts: the shared string index when there is one, otherwise a
	 * negative id made from the text.
	 */
	public int getTextId() {
		if (stringIndex >= 0) {
			return stringIndex;
		}
		String t = isText() ? getText() : null;
		if (t == null) {
			return -1;
		}
		return -1 - (t.hashCode() & 0x7fffffff);
	}

	/**
	 * The value written out without a number format: a whole number without fraction, TRUE/FALSE,
	 * the error text, the text itself, or "" for empty and blank.
	 */
	public String getValueString() {
		if (isError()) {
			return errorText(getError());
		}
		if (isBoolean()) {
			return getBoolean() ? "TRUE" : "FALSE";
		}
		if (isText()) {
			String t = getText();
			return t == null ? "" : t;
		}
		if (isNumber()) {
			return numberToString(getNumber());
		}
		return "";
	}

	/**
	 * A number as the General format shows it: at most 15 significant digits, no trailing zeros,
	 * plain notation from 1E-9 up to 1E15 and scientific notation (1E+20, 1.5E-12) outside.
	 */
	public static String numberToString(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d)) {
			return errorText(ERROR_NUM);
		}
		if (d == 0) {
			return "0";
		}
		java.math.BigDecimal bd = new java.math.BigDecimal(d).round(new java.math.MathContext(15)).stripTrailingZeros();
		double abs = Math.abs(d);
		if (abs >= 1e-9 && abs < 1e15) {
			return bd.toPlainString();
		}
		return bd.toString();
	}

	public static String errorText(byte code) {
		switch (code) {
		case ERROR_NULL:
			return "#NULL!";
		case ERROR_DIV0:
			return "#DIV/0!";
		case ERROR_VALUE:
			return "#VALUE!";
		case ERROR_REF:
			return "#REF!";
		case ERROR_NAME:
			return "#NAME?";
		case ERROR_NUM:
			return "#NUM!";
		case ERROR_NA:
			return "#N/A";
		default:
			return "#N/A";
		}
	}

	// ---- style

	/** The style (XF) index of the cell. */
	public short getStyle() {
		return styleId;
	}

	/** Same as getStyle: the style (XF) index of the cell. */
	public short getStyleIndex() {
		return getStyle();
	}

	public void setStyle(short id) {
		checkMutable();
		styleId = id;
	}

	public short getStyleId() {
		return getStyle();
	}

	public void setStyleId(short id) {
		setStyle(id);
	}

	public short getFormatIndex() {
		return getStyle();
	}

	public short getXfIndex() {
		return getStyle();
	}

	public short getFormat() {
		return getStyle();
	}

	// ---- copies

	/**
	 * A plain value cell with this cell's value (a formula gives its result) and the given style.
	 * mode 0 keeps only the style (a blank cell); any other mode copies the value.
	 */
	public NumericValue toValueCell(int mode, short style, boolean immutable) {
		NumericValue v = new NumericValue();
		if (mode == 0) {
			v.setBlank();
		} else {
			v.copyValue(this);
			if (v.type == TYPE_EMPTY && isFormula()) {
				v.setNumber(getNumber());
			}
		}
		v.styleId = style;
		v.immutable = immutable;
		return v;
	}

	/**
	 * Sets the cell again from stored record data: the style, then the value. valueType is a type
	 * code; for numbers numLongValue holds the bits of the double, for booleans 0 or 1 and for
	 * errors the code. Text comes from cachedValue as UTF-8.
	 */
	public void reinitialize(int sheetIndex, int row, int col, byte[] cachedValue, long numLongValue, byte valueType, short style) {
		setStyle(style);
		switch (valueType) {
		case TYPE_TEXT:
			setText(cachedValue == null ? "" : new String(cachedValue, java.nio.charset.StandardCharsets.UTF_8));
			break;
		case TYPE_BOOLEAN:
			setBoolean(numLongValue != 0);
			break;
		case TYPE_ERROR:
			setError((byte) numLongValue);
			break;
		case TYPE_BLANK:
			setBlank();
			break;
		case TYPE_EMPTY:
			setEmpty();
			break;
		default:
			setNumber(Double.longBitsToDouble(numLongValue));
			break;
		}
	}

	/** As above with a text value; a null text leaves a blank. */
	public void reinitialize(int sheetIndex, int row, int col, byte[] cachedValue, String fmValue, byte valueType, short style) {
		setStyle(style);
		if (fmValue == null) {
			setBlank();
		} else {
			setText(fmValue);
		}
	}

	public Object clone() {
		try {
			NumericValue v = (NumericValue) super.clone();
			v.immutable = false;
			return v;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof NumericValue) || o.getClass() != getClass()) {
			return false;
		}
		NumericValue v = (NumericValue) o;
		if (v.type != type || v.getStyle() != getStyle() || isFormula() || v.isFormula()) {
			return false;
		}
		switch (type) {
		case TYPE_TEXT:
			return text.equals(v.text);
		case TYPE_BOOLEAN:
			return bool == v.bool;
		case TYPE_ERROR:
			return error == v.error;
		default:
			return Double.compare(number, v.number) == 0;
		}
	}

	public int hashCode() {
		return type * 31 + getStyle() + (type == TYPE_TEXT ? text.hashCode() : (int) Double.doubleToLongBits(number));
	}

	public String toString() {
		return getValueString();
	}
}
