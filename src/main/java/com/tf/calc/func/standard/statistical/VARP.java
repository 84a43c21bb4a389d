package com.tf.calc.func.standard.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;

/**
 * VARP(number1, ...): the variance of the numbers taken as the whole population.
 */
public class VARP extends AbstractFunction {

	public VARP() {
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
		return new Double(varp((double[]) args[0]));
	}

	/** #DIV/0! without any number. */
	public static double varp(double[] values) throws CalcErrorValue {
		int n = count(values);
		if (n < 1) {
			throw new CalcErrorValue((byte) 1);
		}
		return squaredDeviations(values) / n;
	}

	/** The number of values that are not NaN. */
	public static int count(double[] values) {
		int n = 0;
		for (int i = 0; i < values.length; i++) {
			if (!Double.isNaN(values[i])) {
				n++;
			}
		}
		return n;
	}

	/** The sum of the squared deviations from the mean, computed in two passes. */
	public static double squaredDeviations(double[] values) {
		int n = 0;
		double sum = 0;
		for (int i = 0; i < values.length; i++) {
			if (!Double.isNaN(values[i])) {
				sum += values[i];
				n++;
			}
		}
		if (n == 0) {
			return 0;
		}
		double mean = sum / n;
		double result = 0;
		for (int i = 0; i < values.length; i++) {
			if (!Double.isNaN(values[i])) {
				double d = values[i] - mean;
				result += d * d;
			}
		}
		return result;
	}
}
