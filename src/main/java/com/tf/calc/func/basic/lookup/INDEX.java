package com.tf.calc.func.basic.lookup;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

/**
 * <hr>
 * SYNTAX<br>
 * [INDEX(<i>value, row_num, column_num, area_num</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * [Returns the cell, or the row or column of cells, of an array or a reference at the intersection of a
 * particular row and column.]<br>
 * <hr>
 * <li>value is an array or a reference of cells.</li> <li>row_num is the row in value to return a reference from. If row_num
 * is omitted then the function returns the whole column.</li> <li>column_num is the column in value to return a reference
 * from. If column_num is omitted then the function returns the whole row.</li> <li>area_num selects the range of cells from
 * which the function returns the intersection of row_num and column_num. If area_num is omitted the first area is used.</li>
 * <li>If both row_num and column_num are used, INDEX returns the reference in the cell at the intersection of row_num and
 * column_num.</li> <li>If row_num, column_num or area_num points outside the bounds of value then the function returns an
 * error value.</li>
 */
public class INDEX extends AbstractFunction {

	public INDEX() {
		defaultParamType = 1;
		setFunctionId((byte) 0x48);
		setTableIndex((byte) 0x1b);
	}

	/**
	 * Argument 0 defaults to ERROR_VALUE_SECOND and every other position to 0.
	 */
	public Object getDefaultValue(int index) {
		if (index == 0) {
			return ERROR_VALUE_SECOND;
		} else {
			return ZERO_DOUBLE;
		}
	}

	public int[] getParamClasses() {
		return new int[] { 3, 1, 1, 1 };
	}

	public int getArity() {
		return 3;
	}

	public boolean isVolatile() {
		return true;
	}

	protected final Object compute(CalcDocument doc, Object args[], int sheetIndex,
			int rowIndex, int colIndex) {

		Object value = args[0];
		int rowNumber;
		// A missing or non-numeric argument becomes -1, which downstream code treats as omitted. A
		// literal -1 is remapped to -99 so it cannot be confused with an omitted argument. The
		// same applies to column and area below.
		try {
			rowNumber = roundToInt((Number) args[1]);
			if (rowNumber == -1) {
				rowNumber = -99;
			}
		} catch (Exception e) {
			rowNumber = -1;
		}
		int columnNumber;
		try {
			columnNumber = roundToInt((Number) args[2]);
			if (columnNumber == -1) {
				columnNumber = -99;
			}
		} catch (Exception e) {
			columnNumber = -1;
		}
		int areaNumber;
		try {
			areaNumber = roundToInt((Number) args[3]);
			if (areaNumber == -1) {
				areaNumber = -99;
			}
		} catch (Exception e) {
			areaNumber = -1;
		}

		try {
			return index(doc, value, rowNumber, columnNumber, areaNumber);
		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	/**
	 * Dispatches on the type of value. Any other type, including null, gives null.
	 */
	public static Object index(CalcDocument doc, Object value, int rowN, int colN,
			int areaN) throws CalcErrorValue {
		Object result = null;

		if (value instanceof CellRange) {
			result = indexReference(doc, (CellRange) value, rowN, colN, areaN);
		} else if (value instanceof CcDocumentRowRange) {
			result = sliceRange(doc, (CcDocumentRowRange) value, rowN, colN);
		} else if (value instanceof Object[][]) {
			result = sliceArray((Object[][]) value, rowN, colN);
		} else if (value instanceof double[][]) {
			result = sliceDoubles((double[][]) value, rowN, colN);
		} else if (value instanceof ErrorValue) {
			throw new CalcErrorValue(((ErrorValue) value).getErrorCode());
		}
		return result;
	}

	/**
	 * Stores Cell objects, not their values, in a rows-by-columns array. For example, rows 2..4
	 * and columns 1..2 give a 3x2 array. A DialogHost confined to one sheet is read from that
	 * sheet; otherwise sheetIndex is used.
	 */
	public static Object[][] readRange(CalcDocument doc, CcDocumentRowRange range,
			int sheetIndex) throws CalcErrorValue {
		ActiveSheet sheet;
		if (range instanceof DialogHost
				&& ((DialogHost) range).getStartSheet() == ((DialogHost) range)
						.getEndSheet()) {
			sheet = doc.getSheet(((DialogHost) range).getStartSheet());
		} else {
			sheet = doc.getSheet(sheetIndex);
		}
		int startRow = range.getStartRow();
		int endRow = range.getEndRow();
		int startCol = range.getStartColumn();
		int endCol = range.getEndColumn();

		int row = startRow, col = startCol; // Row and column in range to read.
		Object values[][] = new Object[endRow - startRow + 1][endCol - startCol
				+ 1]; // Values read from the range.
		for (int rowInd = 0; rowInd < endRow - startRow + 1; rowInd++) { // Read values for all rows.
			col = startCol;
			for (int colInd = 0; colInd < endCol - startCol + 1; colInd++) { // Read values for all columns.
				values[rowInd][colInd] = sheet.getCell(row, col);
				col++;
			}
			col = startCol;
			row++;
		}
		return values;
	}

	public static Object[][] sliceArray(Object[][] value, int rowN, int colN)
			throws CalcErrorValue {
		Object[][] result = null;
		// Converts to 0-based. A 0 argument becomes -1, meaning the whole row or column. Anything
		// lower, including the -1 that marks an omitted argument, throws error 2.
		rowN--;
		colN--;
		if (rowN < -1 || colN < -1) {
			throw new CalcErrorValue((byte) 2);
		}
		// Only upper bounds are checked here. For example, in a 3x2 array, row 4 becomes index 3,
		// which is not below 3, so error 3 is thrown.
		if (value.length > rowN && value[0].length > colN) {
			// Both indexes set gives a 1x1 result. Only a row gives a 1xN copy of that row. Only a
			// column gives an Mx1 copy of that column.
			if (rowN > -1 && colN > -1) { // Both indexes are points.
				result = new Object[1][1];
				result[0][0] = value[rowN][colN];
			} else if (rowN > -1) {
				result = new Object[1][value[0].length]; // All columns.
				for (int i = 0; i < value[0].length; i++) {
					result[0][i] = value[rowN][i];
				}

			} else {
				result = new Object[value.length][1]; // All rows.
				for (int i = 0; i < value.length; i++) {
					result[i][0] = value[i][colN];
				}
			}
		} else {
			throw new CalcErrorValue((byte) 3);
		}
		return result;
	}

	/**
	 * Same index rules as sliceArray, applied to a double array.
	 */
	public static double[][] sliceDoubles(double[][] value, int rowN, int colN)
			throws CalcErrorValue {
		double[][] result = null;
		rowN--;
		colN--;
		if (rowN < -1 || colN < -1) {
			throw new CalcErrorValue((byte) 2);
		}
		if (value.length > rowN && value[0].length > colN) {
			if (rowN > -1 && colN > -1) { // Both indexes are points.
				result = new double[1][1];
				result[0][0] = value[rowN][colN];
			} else if (rowN > -1) {
				result = new double[1][value[0].length]; // All columns.
				for (int i = 0; i < value[0].length; i++) {
					result[0][i] = value[rowN][i];
				}

			} else {
				result = new double[value.length][1]; // All rows.
				for (int i = 0; i < value.length; i++) {
					result[i][0] = value[i][colN];
				}
			}
		} else {
			throw new CalcErrorValue((byte) 3);
		}
		return result;
	}

	public static CcDocumentRowRange sliceRange(CalcDocument doc,
			CcDocumentRowRange range, int row, int col) throws CalcErrorValue {
		CcDocumentRowRange result;
		// Here -1 (omitted) and 0 both map to -1, meaning the whole row or column. A positive n is
		// the offset n-1 from the range start, e.g. row 3 of a range starting at row 10 is row 12.
		int rowSize = row == -1 ? -1 : row - 1;
		int colSize = col == -1 ? -1 : col - 1;

		// Returned ranges have every row and column flag set to true.
		if (rowSize < -1 || colSize < -1) {
			throw new CalcErrorValue((byte) 2);
		}
		if (rowSize >= range.getRowCount() || colSize >= range.getColumnCount()) {
			// Column or row index points out of range.
			throw new CalcErrorValue((byte) 3);
		}
		if (rowSize > -1 && colSize > -1) { // Both arguments are points.
			result = new CcDocumentRowRange(true, range.getStartRow()
					+ rowSize, true, range.getStartColumn() + colSize, true,
					range.getStartRow() + rowSize, true, range.getStartColumn()
							+ colSize);
		} else if (rowSize > -1) { // Whole row.
			result = new CcDocumentRowRange(true, range.getStartRow()
					+ rowSize, true, range.getStartColumn(), true, range
					.getStartRow()
					+ rowSize, true, range.getEndColumn());
		} else if (colSize == -1) { // Whole range.
			result = new CcDocumentRowRange(true, range.getStartRow(), true,
					range.getStartColumn(), true, range.getEndRow(), true,
					range.getEndColumn());
		} else { // Whole column.
			result = new CcDocumentRowRange(true, range.getStartRow(),
					true, range.getStartColumn() + colSize, true,
					range.getEndRow(), true, range.getStartColumn() + colSize);
		}
		return result;
	}

	public static CcDocumentRowRange indexReference(CalcDocument doc,
			CellRange ref, int rowNum, int colNum, int areaNum)
			throws CalcErrorValue {
		CcDocumentRowRange result;

		// Area numbers are 1-based. 0 throws error 2, and -1 (omitted) selects the first area.
		// Other negative values, or values beyond getAreaCount, throw error 3.
		if (areaNum == 0) {
			throw new CalcErrorValue((byte) 2);
		}

		// Area number is calculated from 1.
		int index = areaNum == -1 ? -1 : areaNum - 1;

		if (index < -1 || ref.getAreaCount() <= index) {
			// Area index points out of range.
			throw new CalcErrorValue((byte) 3);
		}

		// If area is not specified the first area is used.
		if (index == -1) {
			result = ref.getArea(0);
		} else {
			result = ref.getArea(index);
		}
		result = sliceRange(doc, result, rowNum, colNum);
		return result;
	}
}
