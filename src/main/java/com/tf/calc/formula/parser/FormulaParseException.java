package com.tf.calc.formula.parser;

/**
 * A formula that parsed but cannot be compiled, for example a reference to a sheet that does not
 * exist (code 30). The code is a ParseError code.
 */
public class FormulaParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public FormulaParseException(int errorCode) {
		super("formula error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
