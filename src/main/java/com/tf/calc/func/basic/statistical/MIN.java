/*
 * MIN's compute passes the already collected double array in args[0] to min, which returns its
 * smallest non-NaN value. minRange finds the smallest number among the cells of ranges by walking
 * them with a CellIterator.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calcview.util.CellIterator;
import com.tf.calcview.util.CellIteratorFactory;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccutil.NumericValue;

/**
 * MIN(number1, ...): the smallest of the numbers; 0 when there is none.
 */
public class MIN extends AbstractFunction {

	public MIN() {
		defaultParamType = 1;
		setFunctionId((byte) 0x4);
		setTableIndex((byte) 1);
	}

	public int[] getParamClasses() {
		return new int[] { 6 };
	}

	public int getArity() {
		return 1;
	}

	public boolean isVolatile() {
		return false;
	}

	protected final Object compute(CalcDocument doc, Object[] args, int sheet, int row, int col) {
		return new Double(min((double[]) args[0]));
	}

	public static double min(double[] values) {
		boolean found = false;
		// The found flag makes the first real value the starting minimum, so {-3, -5} gives -5,
		// not 0; an empty or all-NaN array returns 0.
		double min = 0;
		for (int i = 0; i < values.length; i++) {
			double value = values[i];
			if (Double.isNaN(value)) {
				continue;
			}
			if (!found || value < min) {
				min = value;
				found = true;
			}
		}
		return min;
	}

	/** The smallest number in the cells of the ranges; 0 when no cell holds a number. */
	public static double minRange(ActiveSheet sheet, CcDocumentRowRange[] ranges) {
		double min = 0;
		// Null ranges give 0, as do ranges with no numeric cell.
		if (ranges == null) {
			return min;
		}
		boolean found = false;
		CellIterator cursor = CellIteratorFactory.create(sheet, ranges);
		while (cursor.hasNext()) {
			NumericValue value = cursor.next();
			// Only numeric cells count; all others are skipped.
			if (value.isNumber()) {
				if (!found || value.getNumber() < min) {
					min = value.getNumber();
					found = true;
				}
			}
		}
		return min;
	}
}
