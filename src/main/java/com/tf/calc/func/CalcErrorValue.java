package com.tf.calc.func;

import com.tf.ccformula.ErrorValue;

/**
 * Thrown by the worksheet functions and the argument conversions when a formula evaluates to an
 * error value. The code is an error index (0 #NULL!, 1 #DIV/0!, 2 #VALUE!, 3 #REF!, 4 #NAME?,
 * 5 #NUM!, 6 #N/A) or the error code of an error value; com.tf.ccformula.ErrorValue takes both.
 */
public class CalcErrorValue extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final byte code;

	public CalcErrorValue(byte code) {
		super(nameOf(code));
		this.code = code;
	}

	public CalcErrorValue(int code) {
		this((byte) code);
	}

	public final byte getErrorCode() {
		return code;
	}

	public final byte getCode() {
		return code;
	}

	public final byte getErrorIndex() {
		return code;
	}

	private static String nameOf(byte code) {
		return ErrorValue.getText(code);
	}
}
