package com.tf.calc.formula.parser;

/**
 * One lexical token of a formula: its kind (ParserConstants), its text and the token after it in
 * the chain the parser looks ahead through.
 */
public class Token {

	/** The kind, one of the ParserConstants values. */
	public int kind;

	/** The text of the token, without quotes and delimiters (see TokenSource). */
	public String image;

	/** Position of the first character in the formula text. */
	public int beginColumn;

	/** Position of the last character in the formula text. */
	public int endColumn;

	/** The next token, or null when it was not read yet. */
	public Token next;

	public Token() {
	}

	public Token(int kind, String image) {
		this.kind = kind;
		this.image = image;
	}

	public String toString() {
		return image;
	}
}
