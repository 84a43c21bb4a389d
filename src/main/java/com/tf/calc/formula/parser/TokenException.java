package com.tf.calc.formula.parser;

/**
 * A character sequence in a formula that forms no token. Thrown through the parser, which lets
 * errors pass unchanged.
 */
public class TokenException extends Error {

	private static final long serialVersionUID = 1L;

	private final int position;

	public TokenException(String message, int position) {
		super(message);
		this.position = position;
	}

	/** Position of the offending character in the formula text. */
	public int getPosition() {
		return position;
	}
}
