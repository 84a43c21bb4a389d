package com.tf.calc.func;

import com.tf.calc.doc.CalcDocument;
import com.tf.ccformula.ErrorValue;

/**
 * A worksheet function written against the older hook names: getParameterTypes is the token class
 * of each parameter, getResultType the class of the result, evaluatesReferences whether the
 * function looks into the cells of a reference argument itself, and evaluate computes. Arguments
 * reach evaluate as they are (references stay references).
 */
public abstract class CalcFunction extends AbstractFunction {

	protected CalcFunction() {
	}

	public abstract int[] getParameterTypes();

	public abstract int getResultType();

	public abstract boolean evaluatesReferences();

	protected abstract Object evaluate(CalcDocument doc, Object[] args, int sheetIndex, int row, int col);

	/**
	 * Whether an error argument is the result. Functions that test for errors, or look into the
	 * cells of their references, receive the error instead.
	 */
	public boolean propagatesErrors() {
		return true;
	}

	public final void setFunctionClass(byte id) {
		setFunctionId(id);
	}

	public final void setArgumentClass(byte index) {
		setTableIndex(index);
	}

	public final int[] getParamClasses() {
		return getParameterTypes();
	}

	public final int getArity() {
		return getResultType();
	}

	public final boolean isVolatile() {
		return evaluatesReferences();
	}

	protected final Object compute(CalcDocument doc, Object[] args, int sheetIndex, int row, int col) {
		if (propagatesErrors() && !evaluatesReferences()) {
			for (int i = 0; i < args.length; i++) {
				if (args[i] instanceof ErrorValue) {
					return args[i];
				}
			}
		}
		return evaluate(doc, args, sheetIndex, row, col);
	}
}
