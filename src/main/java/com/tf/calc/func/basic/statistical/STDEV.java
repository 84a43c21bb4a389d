package com.tf.calc.func.basic.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;

/**
 * STDEV(number1, ...): the standard deviation of the numbers taken as a sample.
 */
public class STDEV extends AbstractFunction {

	public STDEV() {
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
		return new Double(stdev((double[]) args[0]));
	}

	/** #DIV/0! with fewer than two numbers. */
	public static double stdev(double[] values) throws CalcErrorValue {
		return Math.sqrt(VAR.var(values));
	}
}
