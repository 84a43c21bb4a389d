/*
 * Sample variance of a list of numbers: var takes the non-NaN count and the sum of squared
 * deviations from VARP, and divides that sum by one less than the count.
 */
package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.standard.statistical.VARP;

/**
 * VAR(number1, ...): the variance of the numbers taken as a sample.
 */
public class VAR extends AbstractFunction {

	public VAR() {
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
		return new Double(var((double[]) args[0]));
	}

	/** #DIV/0! with fewer than two numbers. */
	public static double var(double[] values) throws CalcErrorValue {
		int n = VARP.count(values);
		if (n < 2) {
			throw new CalcErrorValue((byte) 1);
		}
		// For 2, 4, 6 the mean is 4, the squared deviations sum to 8, and 8 / 2 gives 4.
		return VARP.squaredDeviations(values) / (n - 1);
	}
}
