/*
 * Gathers the numbers of a function's arguments, from index first on, into one double array.
 * collect picks a branch by each argument's type and recurses into nested Object[] lists. Local
 * references are read cell by cell through collectRange on the document's sheets; external
 * references are read as a value matrix through collectArray. Every number goes through add, which
 * grows the shared buffer and applies the limit, and any error that is met throws a CalcErrorValue
 * that ends collection.
 */
package com.tf.calc.func;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.util.FunctionArgs;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.DialogHost;
import com.tf.ccformula.ErrorValue;

/**
 * Collects the numbers of the arguments of a statistical function the way AVERAGE and MEDIAN
 * count them: in references and arrays only numbers count (text, logical values and blanks are
 * skipped); a number, a logical value or a numeric text given directly counts, other direct text
 * gives #VALUE!; an error anywhere is the result. Omitted arguments are skipped.
 */
public class FunctionArgumentCollector {

	private final CalcDocument doc;
	private final int sheet;
	private final Object[] args;
	private final int first;
	private final int limit;

	/**
	 * Growing buffer shared by all collect calls; only the first count entries are valid, and add
	 * doubles it when full.
	 */
	private double[] values = new double[16];
	private int count;

	/**
	 * @param args one argument, or an Object[] of arguments
	 * @param first the index of the first argument to collect
	 * @param limit the most numbers accepted (0 for no limit); more give #NUM!
	 */
	public FunctionArgumentCollector(CalcDocument doc, int sheet, Object args, int first, int limit) {
		this.doc = doc;
		this.sheet = sheet;
		// An Object[][] is also an Object[] in Java, so it is excluded here: an array value counts
		// as one argument and is wrapped, like any single object.
		this.args = args instanceof Object[] && !(args instanceof Object[][]) ? (Object[]) args : new Object[] { args };
		this.first = first;
		this.limit = limit;
	}

	public double[] collectValues() throws CalcErrorValue {
		// Resetting count lets collectValues run again on the same instance; the buffer keeps its
		// grown size.
		count = 0;
		for (int i = first; i < args.length; i++) {
			collect(args[i]);
		}
		// Trims to the numbers found: 3 numbers in the 16-slot buffer give a length-3 array, and
		// none give an empty one.
		double[] result = new double[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	private void collect(Object arg) throws CalcErrorValue {
		// Null, which is an omitted argument, and FormulaUtils instances add nothing.
		if (arg == null || arg instanceof FormulaUtils) {
			return;
		}
		if (arg instanceof ErrorValue) {
			throw new CalcErrorValue(((ErrorValue) arg).getCode());
		}
		if (arg instanceof CalcErrorValue) {
			throw (CalcErrorValue) arg;
		}
		if (arg instanceof Number) {
			add(((Number) arg).doubleValue());
		} else if (arg instanceof Boolean) {
			add(((Boolean) arg).booleanValue() ? 1 : 0);
		} else if (arg instanceof String) {
			// Direct text is converted by FunctionArgs.parseNumber, given the document's 1904
			// date-system setting.
			add(FunctionArgs.parseNumber(doc.getSettings().isDate1904(), (String) arg));
		} else if (arg instanceof double[]) {
			double[] d = (double[]) arg;
			for (int i = 0; i < d.length; i++) {
				add(d[i]);
			}
		} else if (arg instanceof double[][]) {
			double[][] d = (double[][]) arg;
			for (int r = 0; r < d.length; r++) {
				for (int c = 0; c < d[r].length; c++) {
					add(d[r][c]);
				}
			}
		} else if (arg instanceof Object[][]) {
			collectArray((Object[][]) arg);
		} else if (arg instanceof DialogHost) {
			DialogHost ref = (DialogHost) arg;
			// An external reference (index other than -1) is read as a value matrix; a local one
			// is read on every sheet from its first to its last, inclusive.
			if (ref.getExternalIndex() != -1) {
				collectArray(FunctionArgs.toObjectMatrix(doc, sheet, ref, false, null));
			} else {
				for (int s = ref.getFirstSheet(); s <= ref.getLastSheet(); s++) {
					collectRange(doc.getSheet(s), ref);
				}
			}
		} else if (arg instanceof CcDocumentRowRange) {
			collectRange(doc.getSheet(sheet), (CcDocumentRowRange) arg);
		} else if (arg instanceof CellRange) {
			CellRange range = (CellRange) arg;
			// Every area of the range is read on the range's one sheet.
			ActiveSheet target = doc.getSheet(range.getSheetIndex());
			for (int i = 0; i < range.getRangeCount(); i++) {
				collectRange(target, range.getRange(i));
			}
		} else if (arg instanceof Object[]) {
			Object[] list = (Object[]) arg;
			for (int i = 0; i < list.length; i++) {
				collect(list[i]);
			}
		} else {
			// Any other argument type is rejected with error code 2.
			throw new CalcErrorValue((byte) 2);
		}
	}

	/**
	 * Only Number cells count; text, logical and null cells are skipped, and the first error in
	 * row order throws.
	 */
	private void collectArray(Object[][] array) throws CalcErrorValue {
		for (int r = 0; r < array.length; r++) {
			for (int c = 0; c < array[r].length; c++) {
				Object v = array[r][c];
				if (v instanceof ErrorValue) {
					throw new CalcErrorValue(((ErrorValue) v).getCode());
				}
				if (v instanceof Number) {
					add(((Number) v).doubleValue());
				}
			}
		}
	}

	private void collectRange(ActiveSheet worksheet, CcDocumentRowRange range) throws CalcErrorValue {
		// Rows are clamped to the overlap of the sheet's used rows and the range: sheet rows 0..9
		// and range rows 5..100 read only rows 5..9.
		int lastRow = Math.min(worksheet.getLastRow(), range.getLastRow());
		for (int row = Math.max(worksheet.getFirstRow(), range.getFirstRow()); row <= lastRow; row++) {
			CellRow rowData = worksheet.getRow(row);
			if (rowData == null) {
				continue;
			}
			// Columns are clamped the same way to the row's own column range; rows the sheet lacks
			// were skipped above.
			int lastCol = Math.min(range.getLastCol(), rowData.getColumnRange().getLast());
			for (int col = Math.max(range.getFirstCol(), rowData.getColumnRange().getFirst()); col <= lastCol; col++) {
				if (worksheet.isError(row, col)) {
					throw new CalcErrorValue(ErrorValue.toErrorCode(worksheet.getError(row, col)));
				}
				if (worksheet.isNumber(row, col)) {
					add(worksheet.getNumber(row, col));
				}
			}
		}
	}

	private void add(double value) throws CalcErrorValue {
		// The check comes before storing, so with limit 3 the fourth number throws code 5.
		if (limit > 0 && count >= limit) {
			throw new CalcErrorValue((byte) 5);
		}
		if (count == values.length) {
			double[] grown = new double[values.length * 2];
			System.arraycopy(values, 0, grown, 0, count);
			values = grown;
		}
		values[count++] = value;
	}
}
