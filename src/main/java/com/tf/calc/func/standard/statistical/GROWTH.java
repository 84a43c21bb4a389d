package com.tf.calc.func.standard.statistical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.statistical.TREND;

/**
 * GROWTH(known_y's, known_x's, new_x's, const): the values of the exponential curve y = b * m^x
 * fitted to the known points, at the new points. The known y values must be positive.
 */
public class GROWTH extends AbstractFunction {

	public GROWTH() {
		setFunctionId((byte) 0);
		setTableIndex((byte) 0);
	}

	public int[] getParamClasses() {
		return new int[] { 2, 2, 2, 1 };
	}

	public int getArity() {
		return 2;
	}

	public boolean isVolatile() {
		return false;
	}

	public Object getDefaultValue(int index) {
		switch (index) {
		case 1:
		case 2:
			return null;
		case 3:
			return TRUE_BOOLEAN;
		default:
			return ERROR_VALUE_SECOND;
		}
	}

	protected final Object compute(CalcDocument doc, Object[] args, int sheet, int row, int col) {
		return evaluate(TREND.prepare(TREND.readArguments(doc, sheet, args)));
	}

	/** The curve values at the new points, as a double[][]; #NUM! for a known y of 0 or less. */
	public static Object evaluate(LINEST.Fit fit) throws CalcErrorValue {
		double[] logs = new double[fit.y.length];
		for (int i = 0; i < logs.length; i++) {
			if (fit.y[i] <= 0) {
				throw new CalcErrorValue((byte) 5);
			}
			logs[i] = Math.log(fit.y[i]);
		}
		double[] saved = fit.y;
		fit.y = logs;
		double[][] result;
		try {
			result = LINEST.estimate(fit, LINEST.coefficients(fit));
		} finally {
			fit.y = saved;
		}
		for (int r = 0; r < result.length; r++) {
			for (int c = 0; c < result[r].length; c++) {
				result[r][c] = Math.exp(result[r][c]);
			}
		}
		return result;
	}
}
