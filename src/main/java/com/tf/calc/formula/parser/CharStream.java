package com.tf.calc.formula.parser;

/**
 * A formula text with the position queries of a generated lexer's character stream.
 */
public interface CharStream extends Formula {

	/** The last len characters read. */
	char[] getSuffix(int len);

	int getColumn();

	int getEndColumn();

	int getEndLine();

	int getBeginColumn();

	int getBeginLine();

	/** Releases what the stream holds once parsing is over. */
	void done();
}
