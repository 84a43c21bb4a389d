package com.tf.calc.func.basic.logical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.ccformula.ErrorValue;

/**
 * <hr>
 * SYNTAX<br>
 * [OR (<i>logical1, logical2, ...</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * [Returns TRUE if any argument is TRUE; returns FALSE if all arguments are FALSE.]<br>
 * <hr>
 * <li><i>logical1, logical2</i> ... are conditions you want to test that can be either TRUE or FALSE.</li>
 * <li>If there are no logical values, OR returns an error value.</li>
 * <hr>
 */
public class OR extends AbstractFunction {
	public OR() {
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
			// args[0] is expected to be a boolean array already. The error thrown by or() on an
			// empty array is returned as an ErrorValue instead of propagating.
			boolean[] logicalValues = (boolean[]) args[0];
			return new Boolean(or(logicalValues));
		} catch (CalcErrorValue e) {
			return new ErrorValue(e.getErrorCode());
		}
	}

	/**
	 * Throws error 2 on an empty array. Otherwise the result is true when any element is true. The
	 * non-short-circuit | still visits every element, e.g. {false, true, false} gives true.
	 */
	public static final synchronized boolean or(boolean logicalValues[])
			throws CalcErrorValue {
		if (logicalValues.length == 0) {
			throw new CalcErrorValue((byte) 2);
		}
		boolean orResult = false;
		for (int i = 0; i < logicalValues.length; i++) {
			orResult = orResult | logicalValues[i];
		}
		return orResult;
	}
}
