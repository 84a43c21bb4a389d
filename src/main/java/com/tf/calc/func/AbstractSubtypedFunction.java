package com.tf.calc.func;

/**
 * A function whose result carries a number format kind (date, time, currency, percent): the
 * subtype code. The formula compiler records it so that a cell holding the formula gets that
 * format.
 */
public abstract class AbstractSubtypedFunction extends AbstractFunction {

	private byte subTypeCode;

	protected AbstractSubtypedFunction() {
	}

	public final void setSubTypeCode(byte code) {
		subTypeCode = code;
	}

	public final byte getSubTypeCode() {
		return subTypeCode;
	}
}
