/*
 * Each evaluation returns a new pseudo-random double from Math.random, at least 0 and below 1. It
 * ignores the document, the parameters and the cell position, and the function is marked hidden.
 */
package com.tf.calc.func.standard.math;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;

public class RAND extends AbstractFunction {

	public int[] getParamClasses() {
		return new int[] {};
	}

	public int getArity() {
		return 1;
	}

	public boolean isVolatile() {
		return false;
	}

	public final boolean isHidden() {
		return true;
	}

	public RAND() {
		super.setFunctionId((byte) 3);
		super.setTableIndex((byte) 0);
	}

	protected final Object compute(CalcDocument doc, Object[] paramQueue, int sheetIndex, int row, int col) {
		return new Double(Math.random());
	}
}
