package com.tf.calc.func;

import com.tf.calc.doc.CalcDocument;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

/**
 * Base of every worksheet function. FunctionTable creates one instance per function name; the
 * evaluator converts the arguments by the codes of getArgType, checks their count against
 * getMinParams and getMaxParams, and calls evaluate, which runs compute.
 * <p>
 * The argument counts, conversion codes and dialog types come from the signature table of
 * FunctionDefinitions, found by the simple class name (one class per function name).
 * getParamClasses gives the token class of each parameter (1 value, 2 array, 3 reference, 4 value
 * for every parameter, 6 a list of references or arrays), getArity the class of the result (1 value,
 * 2 array, 3 reference) and isVolatile whether the function is applied element by element in an
 * array formula.
 */
public abstract class AbstractFunction {

	/** The error a missing required argument gives (#N/A). */
	public static final CalcErrorValue ERROR_VALUE_FIRST = new CalcErrorValue((byte) 6);
	/** The error a wrong argument type or count gives (#VALUE!). */
	public static final CalcErrorValue ERROR_VALUE_SECOND = new CalcErrorValue((byte) 2);
	/** The error a reference that cannot be used gives (#REF!). */
	public static final CalcErrorValue ERROR_VALUE_THIRD = new CalcErrorValue((byte) 3);
	/** The error a number out of range gives (#NUM!). */
	public static final CalcErrorValue ERROR_VALUE_FOURTH = new CalcErrorValue((byte) 5);
	/** A default value that means "no default": the evaluator throws it instead of using it. */
	public static final CalcErrorValue ERROR_VALUE_SECOND_DEFAULT = ERROR_VALUE_SECOND;

	public static final Double ZERO_DOUBLE = new Double(0.0);
	public static final Double ONE_DOUBLE = new Double(1.0);
	public static final Boolean FALSE_BOOLEAN = Boolean.FALSE;
	public static final Boolean TRUE_BOOLEAN = Boolean.TRUE;

	/** Default of an omitted plain value: it reads as zero. */
	public static final Object PLAIN_VALUE = ZERO_DOUBLE;
	/** Default of an omitted reference: there is none, so it gives #VALUE!. */
	public static final Object REFERENCE_VALUE = ERROR_VALUE_SECOND;
	/** Default of an omitted logical value: TRUE. */
	public static final Object BOOLEAN_VALUE = TRUE_BOOLEAN;
	/** Default of an omitted reference in a list of references: #VALUE!. */
	public static final Object REFERENCE_LIST_VALUE = ERROR_VALUE_SECOND;

	private static final byte[] NO_TYPES = new byte[] { -1 };

	/** 1 lets an omitted argument take the default value even when it is required. */
	protected byte defaultParamType;

	/** The value an omitted argument takes (getDefaultValue). */
	protected Object defaultValue = ZERO_DOUBLE;

	/** The value of an omitted argument that the function treats as absent. */
	protected Object defaultArgValue = null;

	private byte functionId;
	private byte tableIndex;

	private Object[] signature;
	private boolean signatureLoaded;

	protected AbstractFunction() {
	}

	/** Token class of each parameter; the last one applies to the remaining parameters. */
	public abstract int[] getParamClasses();

	/** Token class of the result: 1 value, 2 array, 3 reference. */
	public abstract int getArity();

	/** Whether an array formula applies the function element by element. */
	public abstract boolean isVolatile();

	protected abstract Object compute(CalcDocument doc, Object[] args, int sheetIndex, int row, int col);

	/**
	 * Runs the function on converted arguments. A CalcErrorValue becomes the ErrorValue of its
	 * code. The last position is a long so that subclasses keep the name evaluate for their own
	 * five-argument hook (CalcFunction).
	 */
	public final Object evaluate(CalcDocument doc, Object[] args, int sheetIndex, int row, long col) {
		try {
			return compute(doc, args, sheetIndex, row, (int) col);
		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	public final void setFunctionId(byte id) {
		functionId = id;
	}

	/** The kind of argument list the function was declared with. */
	public final byte getFunctionId() {
		return functionId;
	}

	public final void setTableIndex(byte index) {
		tableIndex = index;
	}

	/** The kind of argument types the function was declared with. */
	public final byte getTableIndex() {
		return tableIndex;
	}

	/** The name the function is registered under (the simple class name). */
	public String getName() {
		return getClass().getSimpleName();
	}

	private Object[] signature() {
		if (!signatureLoaded) {
			signature = FunctionDefinitions.getSignature(getName());
			signatureLoaded = true;
		}
		return signature;
	}

	public int getMinParams() {
		Object[] sig = signature();
		return sig == null ? 0 : ((Integer) sig[1]).intValue();
	}

	public int getMaxParams() {
		Object[] sig = signature();
		return sig == null ? 30 : ((Integer) sig[2]).intValue();
	}

	public final int getMinArgCount() {
		return getMinParams();
	}

	public final int getMaxArgCount() {
		return getMaxParams();
	}

	public final boolean hasFixedArgCount() {
		return getMinParams() == getMaxParams();
	}

	/**
	 * A function with a fixed argument count is written as a plain function token, without the
	 * count byte.
	 */
	public boolean isSpecialForm() {
		return hasFixedArgCount();
	}

	/**
	 * Conversion code of the argument at a position (see FormulaEvaluator.collectArgs): 0 number,
	 * 1 logical, 3 text, 4 the value as it is, 5 reference, 6 the rest as references, 7 a list of
	 * numbers, 9 two number lists, 10 the rest as numbers, 12 the rest as they are, 13 the rest as
	 * logicals, 15 a number matrix, 17 the rest as number matrices, 18 the rest as texts.
	 */
	public byte getArgType(int position) {
		Object[] sig = signature();
		if (sig == null) {
			return 4;
		}
		byte[] codes = (byte[]) sig[3];
		if (codes.length == 0) {
			return 4;
		}
		return position < codes.length ? codes[position] : codes[codes.length - 1];
	}

	/**
	 * Argument types of the Function Arguments dialog: 0 number, 1 text, 2 array, 3 any value,
	 * 4 logical, 5 reference; 10 and more repeat for the remaining arguments; {-1} when there are
	 * no arguments.
	 */
	public byte[] getParamTypes() {
		Object[] sig = signature();
		if (sig == null) {
			return new byte[] { 13 };
		}
		byte[] types = (byte[]) sig[4];
		return types.length == 0 ? NO_TYPES : types;
	}

	public byte getParamType(int index) {
		byte[] types = getParamTypes();
		if (index < types.length) {
			return types[index];
		}
		byte last = types[types.length - 1];
		return last >= 10 ? last : (byte) 3;
	}

	/** Token class the parser gives the argument at a position: 1 value, 2 array, 3 reference. */
	public int getParameterType(int index) {
		int[] classes = getParamClasses();
		if (classes == null || classes.length == 0) {
			return 1;
		}
		int c = index < classes.length ? classes[index] : classes[classes.length - 1];
		switch (c) {
		case 1:
		case 4:
			return 1;
		case 2:
			return 2;
		default:
			return 3;
		}
	}

	/** Token class of the result (getArity). */
	public int getReturnClass() {
		return getArity();
	}

	/** Whether the function returns an array. */
	public boolean isArrayFunction() {
		return getArity() == 2;
	}

	public Object getDefaultValue(int index) {
		return defaultValue;
	}

	public byte getDefaultParamType(int index) {
		return defaultParamType;
	}

	/** A function whose result changes without any cell changing (recalculated every time). */
	public boolean isHidden() {
		return false;
	}

	/** A function whose result depends on the position of the formula cell. */
	public boolean isExternal() {
		return false;
	}

	/** A function whose result depends on more than the cells its arguments refer to. */
	public boolean isDependent() {
		return isHidden() || isExternal();
	}

	/**
	 * The integer part of a number argument (toward zero). A value within 1e-9 of an integer is
	 * taken as that integer, so 2.9999999999 gives 3.
	 */
	public static int roundToInt(Number number) {
		double d = number.doubleValue();
		double r = Math.rint(d);
		if (Math.abs(d - r) < 1e-9) {
			d = r;
		}
		if (d >= Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		if (d <= Integer.MIN_VALUE) {
			return Integer.MIN_VALUE;
		}
		return (int) d;
	}

	/** A cell (or its value) as a lookup value; a blank cell looks up as 0. */
	public static Object toLookupValue(Object value) {
		if (value instanceof NumericValue) {
			value = ((NumericValue) value).getValue();
		}
		return value == null ? ZERO_DOUBLE : value;
	}

	/**
	 * The cell values (Double, String, Boolean, ErrorValue; null when blank) of a range row by
	 * row; a single-sheet 3-D reference reads its own sheet,
	 * any other range the given sheet.
	 */
	public static Object[][] rangeToArray(CalcDocument doc, CcDocumentRowRange range, int sheetIndex) {
		ActiveSheet sheet;
		if (range instanceof DialogHost && ((DialogHost) range).getFirstSheet() == ((DialogHost) range).getLastSheet()) {
			sheet = doc.getSheet(((DialogHost) range).getFirstSheet());
		} else {
			sheet = doc.getSheet(sheetIndex);
		}
		int rows = range.getLastRow() - range.getFirstRow() + 1;
		int cols = range.getLastCol() - range.getFirstCol() + 1;
		Object[][] values = new Object[rows][cols];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				NumericValue cell = sheet.getCellValue(range.getFirstRow() + r, range.getFirstCol() + c);
				values[r][c] = cell == null ? null : cell.getValue();
			}
		}
		return values;
	}

	/** The number of cells in the ranges that hold a value (blank and empty cells are not counted). */
	public static double countNonEmpty(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		if (ranges == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < ranges.length; i++) {
			CcDocumentRowRange range = ranges[i];
			int lastRow = Math.min(range.getLastRow(), sheet.getLastRow());
			for (int r = Math.max(range.getFirstRow(), sheet.getFirstRow()); r <= lastRow; r++) {
				for (int c = range.getFirstCol(); c <= range.getLastCol(); c++) {
					if (!sheet.isEmpty(r, c) && !sheet.isBlank(r, c)) {
						count++;
					}
				}
			}
		}
		return count;
	}
}
