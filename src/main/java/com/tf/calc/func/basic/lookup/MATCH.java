package com.tf.calc.func.basic.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.edit.CharOrderComparator;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.Cell;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;
import com.tf.common.i18n.LocaleManager;

/**
 * <hr>
 * SYNTAX<br>
 * [MATCH (<i>lookup_value, lookup_array, match_type</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * [Returns the relative position of an item in an array that matches a specified value in a specified order.]<br>
 * <hr>
 * <li>lookup_value is the value that you use to find the value you want in a 
 *     table. Lookup_value is the value that will be compared with values in the
 *     vector.</li>
 * <li>lookup_vector is the range of cells being searched. </li> 
 * <li>match_type is the 
 *     number -1, 0, or 1. This argument specifies how to match lookup_value with 
 *     values in lookup_array.</li> 
 * <li>If match_type is 1, MATCH finds the 
 *     largest value that is less than or equal to lookup_value. The values in 
 *     lookup_array must be placed in ascending order, for example: ...-2, -1, 0, 1,
 *     2, ..., A-Z, FALSE, TRUE. </li> 
 * <li>If match_type is 0, MATCH finds the 
 *     first value that is exactly equal to lookup_value. </li> 
 * <li>If match_type is -1, 
 *     MATCH finds the smallest value that is greater than or equal to lookup_value.
 *     The values in lookup_array must be placed in descending order, for example: 
 *     TRUE, FALSE, Z-A, ...2, 1, 0, -1, -2, and so on.</li> 
 * <li>If match_type is omitted, it is assumed to be 1.</li> 
 * <li>MATCH returns the position of the matched value within vector, not the value itself. You can use the results returned
 * by MATCH as arguments for the INDEX function, to create formulas that return values from a range.</li>
 * <hr>
 * <li>Lookup_value can be a value (number, text, or logical value) or a reference to a number, text, or logical value.</li>
 * <li>If the range includes more than one row and more than one column, the function returns an error value.</li>
 */
public class MATCH extends AbstractFunction {
	private static final int ASCENDING_MATCH = 1;

	private static final int EXACT_MATCH = 0;

	private static final int DESCENDING_MATCH = -1;

	/**
	 * A single comparator, built once for the locale at class load, is shared by every lookup.
	 * compareValues resets its mode before each comparison.
	 */
	private static CharOrderComparator comparator = CharOrderComparator
			.getInstance(LocaleManager.getLocale());

	public MATCH() {
		defaultValue = ZERO_DOUBLE;
		setFunctionId((byte) 0x4A);
		setTableIndex((byte) 0x16);
	}

	/**
	 * The lookup array (position 1) uses parameter type 2; all other positions use 1.
	 */
	public byte getDefaultParamType(int index) {
		if (index == 1) {
			return 2;
		} else {
			return 1;
		}
	}

	public int[] getParamClasses() {
		return new int[] { 1, 3, 3, };
	}

	public int getArity() {
		return 1;
	}

	public boolean isVolatile() {
		return true;
	}

	protected final Object compute(CalcDocument doc, Object args[], int sheetIndex,
			int rowIndex, int colIndex) {
		try {
			Object lookupValue = args[0];
			// A valid reference is read from the top-left cell of the calling sheet, with an empty
			// cell read as 0. A DialogHost must be valid (error 2) and on a single sheet (error
			// 3), and is read from its own sheet.
			if (args[0] instanceof CcDocumentRowRange && !(args[0] instanceof DialogHost)) {
				CcDocumentRowRange range = (CcDocumentRowRange) args[0];
				if (!range.isValid()) {
					return new ErrorValue((byte) 2);
				}
				Object value = doc.getSheet(sheetIndex).getCellValue(range.getStartRow(), range.getStartColumn());
				lookupValue = toLookupValue(value);
			} else if (args[0] instanceof DialogHost) {
				DialogHost host = (DialogHost) args[0];
				if (!host.isValid()) {
					return new ErrorValue((byte) 2);
				}
				if (!host.isSingleSheet()) {
					return new ErrorValue((byte) 3);
				}
				Object value = doc.getSheet(host.getStartSheet()).getCellValue(host.getStartRow(), host.getStartColumn());
				lookupValue = toLookupValue(value);
			}

			Object[][] lookupArray = null;
			// A blank string gives error 2, and a number or Boolean gives error 6. Anything else
			// must be an Object array.
			if (args[1] instanceof CcDocumentRowRange) {
				lookupArray = readValues(doc,
						(CcDocumentRowRange) args[1], sheetIndex);
			} else if (args[1] instanceof String
					&& ((String) args[1]).trim().length() == 0) {
				return new ErrorValue((byte) 2);
			} else if (args[1] instanceof Number || args[1] instanceof Boolean) {
				return new ErrorValue((byte) 6);
			} else {
				lookupArray = (Object[][]) args[1];
			}

			int matchType;
			// The match type is rounded. An omitted match type means ascending. match() treats any
			// positive value as ascending and any negative value as descending.
			if (args.length == 3) {
				matchType = roundToInt((Number) args[2]);
			} else {
				matchType = ASCENDING_MATCH;
			}
			return new Double(match(lookupValue, lookupArray, matchType));
		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	/**
	 * Returns the 1-based position of the first element that has a compatible type and compares
	 * equal, or throws error 6 if there is none. For example, "b" in {"a","b","b"} gives 2.
	 */
	public static final int matchExact(Object lookupValue, Object[][] lookupArray)
			throws CalcErrorValue {
		int matchedIndex = -1, t = -1;
		int lookupType = typeCode(lookupValue); // String, numeric, boolean
		int len = countElements(lookupArray); // Count all items in the array
		for (int i = 0; i < len; i++) {
			Object o = getElement(lookupArray, i); // One element from the array
			t = typeCode(o); // Number, String or boolean
			if (typesCompatible(t, lookupType) && compareValues(o, lookupValue) == 0) {
				matchedIndex = i + 1;
				break;
			}
		}
		if (matchedIndex == -1) {
			throw new CalcErrorValue((byte) 6);
		}
		return matchedIndex;
	}

	/**
	 * Assumes ascending order. Elements of other types are skipped, and only comparison results
	 * -1, 0 and 1 are acted on. Examples with {1,3,3,5}: 3 gives 3 (the last of the equal run), 4
	 * gives 3, and 0 throws error 6.
	 */
	public static final int matchAscending(Object lookupValue, Object[][] lookupArray)
			throws CalcErrorValue {
		Object o;
		int compare, t = -1, matchedIndex = -1;
		boolean equalMatch = false;
		int recType = typeCode(lookupValue); // String, numeric, boolean
		int len = countElements(lookupArray); // Count all items in the array
		for (int i = 0; i < len; i++) { // Cycle through all items in array
			o = getElement(lookupArray, i); // One element from the array
			t = typeCode(o); // Number, String or boolean
			if (typesCompatible(t, recType)) {
				compare = compareValues(o, lookupValue); // 1 if o value is
				// greater than lookupValue
				if (compare == 0) { // Equal condition is higher priority
					equalMatch = true;
					matchedIndex = i + 1;
				} else if (compare == -1) {
					if (equalMatch == true) {
						break; // If the previous item in array is equal
						// then break cycle and return its position
					}
					matchedIndex = i + 1;
					equalMatch = false;
				}
				if (compare == 1) {
					break;
				}
			}
		}
		if (matchedIndex == -1) {
			throw new CalcErrorValue((byte) 6);
		}
		return matchedIndex;
	}

	/**
	 * Assumes descending order. Elements of other types are skipped. Examples with {5,3,3,1}: 3
	 * gives 2 (the first of the equal run), 4 gives 1, and 6 throws error 6.
	 */
	public static final int matchDescending(Object lookupValue, Object[][] lookupArray)
			throws CalcErrorValue {
		Object o;
		int compare, t = -1, matchedIndex = -1;
		boolean equalMatch = false;
		int recType = typeCode(lookupValue); // String, numeric, boolean
		int len = countElements(lookupArray); // Count all items in the array
		for (int i = 0; i < len; i++) { // Cycle through all items in array
			o = getElement(lookupArray, i); // One element from the array
			t = typeCode(o); // Number, String or boolean
			if (typesCompatible(t, recType)) {
				compare = compareValues(o, lookupValue);
				if (compare == 0) {
					if (equalMatch == true && (matchedIndex > -1)) {
						break; // If the previous item in array is equal
						// then break cycle and return its position
					}
					matchedIndex = i + 1;
					equalMatch = true;
				} else if (compare == 1) {
					if (equalMatch == true) {
						break; // If the previous item in array is equal
						// then break cycle and return its position
					}
					matchedIndex = i + 1;
					equalMatch = false;
				}
				if (compare == -1) {
					break;
				}
			}
		}
		if (matchedIndex == -1) {
			throw new CalcErrorValue((byte) 6);
		}
		return matchedIndex;
	}

	public static final int match(Object lookupValue, Object[][] lookupArray, int matchType) throws CalcErrorValue {
		// Only a single row or column can be searched; a two-dimensional array throws error 6. A
		// 1x1 array counts as a row.
		if (lookupArray.length == 1 || lookupArray[0].length == 1) {
			// Lookup array is a single row or column
			if (matchType == EXACT_MATCH) {
				return matchExact(lookupValue, lookupArray);
			} else if (matchType > EXACT_MATCH) {
				return matchAscending(lookupValue, lookupArray);
			} else {
				return matchDescending(lookupValue, lookupArray);
			}
		}
		throw new CalcErrorValue((byte) 6);
	}

	// Types 3 (FALSE) and 4 (TRUE) are both boolean and compatible with each other.
	private static boolean typesCompatible(int t1, int t2) {
		if (t1 == t2) {
			return true;
		} else if ((t1 == 3 || t1 == 4)
				&& (t2 == 3 || t2 == 4)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A one-row array is indexed along its columns; anything else along its first column. The
	 * index is 0-based.
	 */
	public static Object getElement(Object[][] lookupArray, int index) {
		if (lookupArray.length == 1) {
			return lookupArray[0][index];
		} else {
			return lookupArray[index][0];
		}
	}

	public static int countElements(Object[][] lookupArray) {
		int count = 0;
		if (lookupArray.length == 1) {
			count = lookupArray[0].length;
		} else {
			count = lookupArray.length;
		}
		return count;
	}

	// 1 = number, 2 = string, 3 = FALSE, 4 = TRUE, -1 = other.
	public static int typeCode(Object o) {
		// A Cell is unwrapped to its value before classification. Null and any other type give -1,
		// which is compatible only with -1.
		int type = -1;
		if (o instanceof Cell) {
			o = ((Cell) o).getValue();
		}
		if (o instanceof Number) {
			type = 1;
		} else if (o instanceof String) {
			type = 2;
		} else if (o instanceof Boolean) {
			if (!((Boolean) o).booleanValue()) {
				type = 3;
			} else {
				type = 4;
			}
		}
		return type;
	}

	public static final int compareValues(Object o1, Object o2) {
		// The comparator is shared, so the mode is set on every call.
		comparator.setCharOrderOnly(false);
		return comparator.compare(o1, o2);
	}

	public static Object nullToZero(Object obj) {
		if (obj == null) {
			obj = new Double(0d);
		}
		return obj;
	}

	/**
	 * Unlike INDEX.readRange, this stores each cell's value rather than the Cell object. The sheet
	 * is chosen by the same rule.
	 */
	public static Object[][] readValues(CalcDocument doc, CcDocumentRowRange range, int sheetIndex) throws CalcErrorValue {
		ActiveSheet sheet;
		if (range instanceof DialogHost
				&& ((DialogHost) range).getStartSheet() == ((DialogHost) range).getEndSheet()) {
			sheet = doc.getSheet(((DialogHost) range).getStartSheet());
		} else {
			sheet = doc.getSheet(sheetIndex);
		}
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();

		int row = startRow, col = startCol; // Row and cols in range to read.
		Object values[][] = new Object[endRow - startRow + 1][endCol - startCol + 1]; // Array of values will store.
		for (int rowInd = 0; rowInd < endRow - startRow + 1; rowInd++) { // Read values for all rows.
			col = startCol;
			for (int colInd = 0; colInd < endCol - startCol + 1; colInd++) {// Read values for all columns.
				values[rowInd][colInd] = sheet.getCell(row, col).getValue();
				col++;
			}
			col = startCol;
			row++;
		}
		return values;
	}

}
