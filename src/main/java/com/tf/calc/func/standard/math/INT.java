package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;

/**
 * INT(number): the number rounded down to the nearest integer (toward minus infinity).
 */
public class INT extends AbstractFunction {

	public INT() {
		setFunctionId((byte) 0);
		setTableIndex((byte) 1);
	}

	public int[] getParamClasses() {
		return new int[] { 1 };
	}

	public int getArity() {
		return 1;
	}

	public boolean isVolatile() {
		return true;
	}

	protected final Object compute(CalcDocument doc, Object[] args, int sheet, int row, int col) {
		return new Double(roundDown(((Number) args[0]).doubleValue()));
	}

	/**
	 * A value within a relative 1e-12 below an integer counts as that integer, so that a quotient
	 * such as 0.3 / 0.1 (2.9999999999999996) gives 3.
	 */
	public static double roundDown(double value) {
		double r = Math.rint(value);
		if (r != value && Math.abs(r - value) <= Math.abs(value) * 1e-12) {
			return r;
		}
		return Math.floor(value);
	}
}
