package com.tf.calc.func.basic.logical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * <hr>
 * SYNTAX<br>
 * [AND (<i>logical1, logical2, ...</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * Returns TRUE if all its arguments evaluate to TRUE; returns FALSE if any of the arguments
 * evaluate to FALSE.
 * <hr>
 * <li><i>logical1, logical2, ...</i> are conditions you want to test that can be either TRUE or
 * FALSE.</li> <li>If there are no logical values, AND returns an error value.</li>
 */
public class AND extends AbstractFunction {
	public AND() {
		defaultParamType = 1;
		defaultValue = FALSE_BOOLEAN;
		setFunctionId((byte) 0x31);
		setTableIndex((byte) 0x18);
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

	protected final Object compute(CalcDocument doc, Object args[], int sheetIndex,
			int rowIndex, int colIndex) {
		try {
			// args[0] is expected to be a boolean array already. The error thrown by and() on an
			// empty array is returned as an ErrorValue instead of propagating.
			boolean[] logicalValues = (boolean[]) args[0];
			return new Boolean(and(logicalValues));
		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	/**
	 * Throws error 2 on an empty array. Otherwise the result is true only when every element is
	 * true. The non-short-circuit & still visits every element, e.g. {true, false, true} gives
	 * false.
	 */
	public static final synchronized boolean and(boolean logicalValues[])
			throws CalcErrorValue {
		if (logicalValues.length == 0) {
			throw new CalcErrorValue((byte) 2);
		}
		boolean andResult = true;
		for (int i = 0; i < logicalValues.length; i++) {
			andResult = andResult & logicalValues[i];
		}
		return andResult;
	}
}
