package com.tf.calc.func.basic.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

/**
 * <hr>
 * SYNTAX<br>
 * [LOOKUP (<i>lookup_value, lookup_vector, result_vector</i>)]<br>
 * or<br>
 * [LOOKUP (<i>lookup_value, array</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * [Looks in a row or column and finds a value in the same position in a second row or column.]<br>
 * <hr>
 * <li><i>lookup_value</i> is a value that LOOKUP searches for in the first vector, which can be a number, 
 *     text, boolean, or a reference that refers to a value.</li> 
 * <li><i>lookup_vector</i> is a range that contains only one row or one column. The values in lookup_vector must be
 * placed in ascending order; otherwise, LOOKUP might not return the correct value.</li> 
 * <li><i>result_vector</i> is a range that contains only one row or one column. It must be the same size as lookup_vector.</li>
 * <li>If LOOKUP cannot find the value in lookup_vector it searches the largest value that is less than or equal to
 * lookup_value.</li>
 * <hr>
 * 
 * <li><i>Form 1, lookup_value, lookup_vector, and result_vector</i> are the arguments described in the syntax above.</li> <li>
 * LOOKUP searches for a value in lookup_vector and returns a value from the same position in result_vector.</li>
 * <hr>
 * 
 * <li><i>Form 2, lookup_value, and array</i> are the arguments described in the syntax above.</li> <li>LOOKUP treats the first
 * row or column as lookup_vector and the last row or column as result_vector, depending on the shape of the array.</li>
 * <ul> <li>If the array has more columns than rows, LOOKUP searches for lookup_value in the first row. If it has more rows
 * than columns, LOOKUP searches in the first column.</li> <li>If the array is a square, LOOKUP searches in the first
 * row.</li> </ul>
 */
public class LOOKUP extends AbstractFunction {

	public LOOKUP() {
		defaultValue = ERROR_VALUE_THIRD;
		setFunctionId((byte) 0x49);
		setTableIndex((byte) 0x15);
	}

	/**
	 * Every argument position uses parameter type 1.
	 */
	public byte getDefaultParamType(int index) {
		return 1;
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
		Object lookupValue = null;
		Object[][] lookupVector = null;
		Object[][] resultVector = null;

		try {
			// A valid reference is replaced by its top-left cell value from its own sheet,
			// with an empty cell read as 0. A missing value searches for 0.
			if (args[0] instanceof CcDocumentRowRange) {
				CcDocumentRowRange range = (CcDocumentRowRange) args[0];
				if (!range.isValid()) {
					return new ErrorValue((byte) 2);
				}
				Object value = doc.getSheet(range instanceof DialogHost ? ((DialogHost) range).getStartSheet() : sheetIndex)
						.getCellValue(range.getStartRow(), range.getStartColumn());
				lookupValue = toLookupValue(value);
			} else if (args[0] == null) {
				lookupValue = new Double(0);
			} else {
				lookupValue = args[0];
			}

			// A null, string or Boolean vector gives error 2. A single number becomes a 1x1 array.
			// Anything else must be an Object array.
			if (args[1] instanceof CcDocumentRowRange) {
				lookupVector = MATCH.readValues(doc,
						(CcDocumentRowRange) args[1], sheetIndex);
			} else if (args[1] == null || args[1] instanceof String
					|| args[1] instanceof Boolean) {
				return new ErrorValue((byte) 2);
			} else if (args[1] instanceof Number) {
				lookupVector = new Object[][] { { args[1] } };
			} else {
				lookupVector = ((Object[][]) args[1]);
			}
			// With only two arguments, reading args[2] throws, resultVector stays null, and
			// lookup() takes the array form.
			try {
				if (args[2] instanceof CcDocumentRowRange) {
					resultVector = MATCH.readValues(doc,
							(CcDocumentRowRange) args[2], sheetIndex);
				} else if (args[2] == null || args[2] instanceof String
						|| args[2] instanceof Boolean) {
					return new ErrorValue((byte) 2);
				} else if (args[2] instanceof Number) {
					resultVector = new Object[][] { { args[2] } };
				} else {
					resultVector = ((Object[][]) args[2]);
				}
			} catch (Exception e) {
				resultVector = null;
			}
			return lookup(lookupValue, lookupVector, resultVector);
		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	/**
	 * For a one-row or one-column vector with a result vector, the position from an ascending
	 * match picks the element at the same position in the result vector. In every other case
	 * lookupSorted is used. A null result becomes 0.
	 */
	public static final Object lookup(Object lookupValue, Object[][] lookupVector,
			Object[][] resultVector) throws CalcErrorValue {
		Object result = null;
		if (lookupVector.length == 1 || lookupVector[0].length == 1) {
			if (resultVector != null) {
				// 1 selects the ascending match.
				result = MATCH.getElement(resultVector, MATCH
						.match(lookupValue, lookupVector, 1) - 1);
			} else {
				result = lookupSorted(lookupValue, lookupVector);
			}

		} else {
			result = lookupSorted(lookupValue, lookupVector);
		}
		if (result == null) {
			result = new Double(0d);
		}
		return result;
	}

	/**
	 * A one-row or one-column array is both searched and returned from. A wide or square array
	 * searches its first row and returns from its last row, e.g. a 2x3 array matches in row 1 and
	 * returns from row 2. A tall array searches its first column and returns from its last column.
	 */
	public static final Object lookupSorted(Object lookupValue, Object[][] lookupArray)
			throws CalcErrorValue {
		Object result = null;
		int len;
		int resLen;
		Object vectArray[][] = null;
		Object resArray[][] = null;

		if (lookupArray.length == 1 || lookupArray[0].length == 1) {
			vectArray = lookupArray;
			resArray = lookupArray;
		} else {
			if (lookupArray.length <= lookupArray[0].length) {
				len = lookupArray[0].length;
				vectArray = new Object[1][len];
				for (int i = 0; i < lookupArray[0].length; i++) {
					vectArray[0][i] = lookupArray[0][i];
				}
				resLen = lookupArray[0].length;
				resArray = new Object[1][resLen];
				for (int i = 0; i < lookupArray[0].length; i++) {
					resArray[0][i] = lookupArray[lookupArray.length - 1][i];
				}
			} else {
				len = lookupArray.length;
				vectArray = new Object[len][1];
				for (int i = 0; i < lookupArray.length; i++) {
					vectArray[i][0] = lookupArray[i][0];
				}
				resLen = lookupArray.length;
				resArray = new Object[resLen][1];
				for (int i = 0; i < lookupArray.length; i++) {
					resArray[i][0] = lookupArray[i][lookupArray[0].length - 1];
				}
			}
		}

		// match() is 1-based while getElement is 0-based, hence the -1.
		result = MATCH.getElement(resArray, MATCH.match(lookupValue, vectArray,
				1) - 1);
		return result;
	}
}
