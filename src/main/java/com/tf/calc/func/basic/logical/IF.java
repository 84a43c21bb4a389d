package com.tf.calc.func.basic.logical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.formula.FormulaUtils;
import com.tf.calc.func.AbstractFunction;

/**
 * SYNTAX<br>
 * [IF (<i>logical_test, value_if_true, value_if_false</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * [Returns one value if a condition you specify evaluates to TRUE and another value if that
 * condition evaluates to FALSE.]<br>
 * <hr>
 * <li>If value_if_true or value_if_false is omitted, TRUE or FALSE is returned.</li>
 */
public class IF extends AbstractFunction {

	public IF() {
		defaultParamType = 1;
		setFunctionId((byte) 0x0F);
		setTableIndex((byte) 0x19);
	}

	public Object getDefaultValue(int index) {
		if (index == 0) {
			return FALSE_BOOLEAN;
		} else {
			return ZERO_DOUBLE;
		}
	}

	public int[] getParamClasses() {
		return new int[] { 1, 3, 3 };
	}

	public int getArity() {
		return 3;
	}

	public boolean isVolatile() {
		return true;
	}

	protected final Object compute(CalcDocument doc, Object args[], int sheetIndex,
			int rowIndex, int colIndex) {
		Object result = null;
		// args[0] must be a non-null Boolean, because unboxing null throws NullPointerException.
		boolean logical = (Boolean) args[0];
		if (logical) {
			// When a branch value is absent, the test result itself is returned as a Boolean, e.g.
			// a true test with one argument gives TRUE.
			if (args.length >= 2) {
				result = args[1];
			} else {
				result = new Boolean(true);
			}
		} else {
			if (args.length >= 3) {
				result = args[2];
			} else {
				result = new Boolean(false);
			}
		}

		// A FormulaUtils instance chosen as the branch value is replaced by 0.
		if (result instanceof FormulaUtils) {
			result = new Double(0);
		}
		return result;
	}
}
