package com.tf.calc.func.standard.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;

/**
 * STDEVP(number1, ...): the standard deviation of the numbers taken as the whole population.
 */
public class STDEVP extends AbstractFunction {

	public STDEVP() {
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
		return new Double(stdevp((double[]) args[0]));
	}

	/** #DIV/0! without any number. */
	public static double stdevp(double[] values) throws CalcErrorValue {
		return Math.sqrt(VARP.varp(values));
	}
}
