/*
 * Multiplies a list of numbers: compute passes the double[] argument to product, which skips NaN
 * entries, returns 0 when none remain and raises an error on overflow.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;

/**
 * PRODUCT(number1, ...): the numbers multiplied together; 0 when there is none.
 */
public class PRODUCT extends AbstractFunction {

	public PRODUCT() {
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
		return new Double(product((double[]) args[0]));
	}

	/** #NUM! when the product overflows. */
	public static double product(double[] values) throws CalcErrorValue {
		// found tells an empty or all-NaN list, which gives 0, apart from a real product of 1.
		boolean found = false;
		double result = 1;
		for (int i = 0; i < values.length; i++) {
			if (!Double.isNaN(values[i])) {
				result *= values[i];
				found = true;
			}
		}
		if (!found) {
			return 0;
		}
		// 1e200 times 1e200 is infinite, so it raises the error.
		if (Double.isInfinite(result) || Double.isNaN(result)) {
			throw new CalcErrorValue((byte) 5);
		}
		return result;
	}
}
