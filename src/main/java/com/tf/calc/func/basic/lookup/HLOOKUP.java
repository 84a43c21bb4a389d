package com.tf.calc.func.basic.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.NumericValue;

/**
 * <hr>
 * SYNTAX<br>
 * [HLOOKUP (<i>lookupvalue, table_array, row_index_num,
 * rangeLookup</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * [Searches for a value in the top row of a table or an array of values, and returns a value in the same column
 * from the specified row.]<br>
 * <hr>
 * <li>lookup_value is the value to be found in the first row of the table. Lookup_value can be a value, a reference, or a text
 * string.</li> <li>table_array is the table of values to search.</li>
 * <li>row_index_num is the row in the table_array from which the matching value must be returned. A row_index_num of 1 returns
 * the first row value in table_array, a row_index_num of 2 returns the second row value in table_array, and so on. If
 * row_index_num is less than 1 or greater than the number of rows in table_array, the function returns an error value.</li>
 * <li>range_lookup is a logical value: to find the next smaller value, use TRUE or omit; to find an exact match, use
 * FALSE.</li> <li><b>If range_lookup is TRUE:</b> <li>The values in the first row of table_array must be placed in ascending
 * order.</li> <li>If HLOOKUP can't find lookup_value, it uses the next smaller value. If lookup_value is smaller than the
 * smallest value in the first row of table_array, HLOOKUP returns an error value.</li> <li><b>If range_lookup is
 * FALSE:</b></li> <li>HLOOKUP finds the exact value only.</li> <li>If there are two or more values in the first row of
 * table_array that match lookup_value, the first value found is used. If the exact value is not found, an error value is
 * returned.</li>
 */
public class HLOOKUP extends AbstractFunction {

	public HLOOKUP() {
		defaultParamType = 1;
		setFunctionId((byte) 0x3A);
		setTableIndex((byte) 0x17);
	}

	/**
	 * Position 2 (row number) defaults to ERROR_VALUE_THIRD, position 3 (range_lookup) to FALSE,
	 * and every other position to ERROR_VALUE_FIRST.
	 */
	public Object getDefaultValue(int index) {
		switch (index) {
		case 2:
			return ERROR_VALUE_THIRD;
		case 3:
			return FALSE_BOOLEAN;
		default:
			return ERROR_VALUE_FIRST;
		}
	}

	public int[] getParamClasses() {
		return new int[] { 1, 3, 3, 1 };
	}

	public int getArity() {
		return 1;
	}

	public boolean isVolatile() {
		return true;
	}

	protected final Object compute(CalcDocument doc, Object args[], int sheetIndex,
			int rowIndex, int colIndex) {
		Object lookupValue = null;
		Object[][] lookupArray = null;
		int index = 1;
		boolean rangeLookup = true;
		try {
			lookupValue = args[0];
			if (lookupValue instanceof CalcErrorValue) {
				return new ErrorValue(((CalcErrorValue) lookupValue).getErrorCode());
			}
			// Doubles and Booleans pass through unchanged. A blank or whitespace-only string gives
			// error 6. A valid reference is replaced by the value of its top-left cell, with an
			// empty cell read as 0. Any other type is returned as-is if it is an ErrorValue,
			// otherwise as error 2.
			if (!(lookupValue instanceof Double) && !(lookupValue instanceof Boolean)) {
				if (lookupValue instanceof String) {
					if (((String) lookupValue).trim().length() == 0) {
						return new ErrorValue((byte) 6);
					}
				} else {
					if (lookupValue instanceof CcDocumentRowRange) {
						CcDocumentRowRange range = (CcDocumentRowRange) lookupValue;
						if (!range.isValid()) {
							return new ErrorValue((byte) 2);
						}
						int sheetIndexToRead = sheetIndex;
						// A reference that carries its own sheet is read from that sheet rather
						// than the calling one.
						if (lookupValue instanceof DialogHost) {
							sheetIndexToRead = ((DialogHost) lookupValue)
									.getStartSheet();
						}
						Object value = doc.getSheet(sheetIndexToRead)
								.getCellValue(range.getStartRow(), range.getStartColumn());
						lookupValue = MATCH.toLookupValue(value);
					} else {
						if (lookupValue instanceof ErrorValue) {
							return (ErrorValue) lookupValue;
						}
						return new ErrorValue((byte) 2);
					}
				}
			}
			// Loading the lookupArray
			Object value = args[1];
			if (value instanceof CalcErrorValue) {
				return new ErrorValue(
						((CalcErrorValue) value).getErrorCode());
			} else if (value instanceof Object[][]) {
				lookupArray = (Object[][]) value;
			} else if (value instanceof CcDocumentRowRange) {
				lookupArray = MATCH.readValues(doc,
						(CcDocumentRowRange) value, sheetIndex);
			} else if (value instanceof ErrorValue) {
				return (ErrorValue) value;
			} else {
				return new ErrorValue((byte) 2);
			}

			// Loading the index number
			if (args[2] == null) {
				return new ErrorValue((byte) 2);
			}
			if (args[2] instanceof CcDocumentRowRange) {
				CcDocumentRowRange rRange = (CcDocumentRowRange) args[2];
				if (!rRange.isValid()) {
					return new ErrorValue((byte) 3);
				}
				ActiveSheet sheet;
				int sheetIndexToRead = sheetIndex;
				if (args[2] instanceof DialogHost) {
					sheetIndexToRead = ((DialogHost) args[2]).getStartSheet();
				}
				sheet = doc.getSheet(sheetIndexToRead);
				NumericValue cell = sheet.getCell(rRange.getStartRow(), rRange.getStartColumn());
				// A reference row number comes from its top-left cell. A blank cell gives 0, which
				// the check below rejects.
				index = toIndexValue(sheet, cell);

			} else if (args[2] instanceof Double) {
				index = roundToInt((Double) args[2]);
			}

			// Row numbers are 1-based: below 1 gives error 2, and beyond the table's row count
			// gives error 3.
			if (index < 1) {
				return new ErrorValue((byte) 2);
			}
			if (index > lookupArray.length) {
				return new ErrorValue((byte) 3);
			}

			if (args.length == 4) {
				// A fourth argument, when present, must be a Boolean.
				rangeLookup = ((Boolean) args[3]).booleanValue();
			}
			return hlookup(lookupValue, lookupArray, index, rangeLookup);

		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	/** Returns the int value of the given cell, or 0 if the cell is blank. */
	static public int toIndexValue(ActiveSheet sheet, NumericValue cell)
			throws CalcErrorValue {
		// Numbers are truncated by the int cast, so 2.9 gives 2. TRUE gives 1 and FALSE gives 0.
		// Text or any other content throws error 3.
		if (sheet.isBlank(cell)) {
			return 0;
		} else if (cell.isNumber()) {
			return (int) cell.getNumber();
		} else if (cell.isBoolean()) {
			return cell.getBoolean() ? 1 : 0;
		}
		throw new CalcErrorValue((byte) 3);
	}

	/**
	 * Only the first row is searched. It is copied into a one-row array so MATCH treats it as a
	 * horizontal vector. The result is the cell at row index in the matched column. MATCH
	 * positions are 1-based, hence the -1 on both indexes.
	 */
	public static final Object hlookup(Object lookupValue, Object[][] lookupArray,
			int index, boolean rangeLookup) throws CalcErrorValue {
		Object result = null;
		int matchingIndex = -1;
		int i = -1;
		int length = lookupArray[0].length;
		Object lookupValueArray[][] = new Object[1][length];
		for (i = 0; i < lookupArray[0].length; i++) {
			lookupValueArray[0][i] = lookupArray[0][i];
		}
		if (rangeLookup) {
			matchingIndex = MATCH.matchAscending(lookupValue, lookupValueArray);
		} else {
			matchingIndex = MATCH.matchExact(lookupValue, lookupValueArray);
		}

		try {
			result = lookupArray[index - 1][matchingIndex - 1];
			result = blankToZero(result);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * An empty string becomes 0. obj must not be null, since equals is called on it.
	 */
	public static Object blankToZero(Object obj) {
		if (obj.equals("")) {
			obj = new Double(0d);
		}
		return obj;

	}
}
