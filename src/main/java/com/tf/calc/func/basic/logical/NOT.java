package com.tf.calc.func.basic.logical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;

/**
 * <hr>
 * SYNTAX<br>
 * [NOT(<i>logical</i>)]<br>
 * <hr>
 * DESCRIPTION<br>
 * [Returns the opposite or complement of a logical value.]<br>
 * <hr>
 * <li>NOT is useful when you want to make sure that a value is not equal to one particular value.</li>
 * <li>Arguments must be logical values.</li>
 */
public class NOT extends AbstractFunction {

	public NOT() {
		setFunctionId((byte) 0x10);
		setTableIndex((byte) 0x18);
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

	protected final Object compute(CalcDocument doc, Object args[], int sheetIndex,
			int rowIndex, int colIndex) {
		// args[0] must be a non-null Boolean, because unboxing null throws NullPointerException.
		boolean logicalValue = (Boolean) args[0];
		return new Boolean(not(logicalValue));
	}

	/**
	 * Static so callers can negate without an instance.
	 */
	public static final synchronized boolean not(boolean logicalValue) {
		return !logicalValue;
	}
}
