package com.tf.calc.formula.parser;

import java.io.IOException;

/**
 * The text of a formula as the token source reads it: one character at a time, with a mark at the
 * start of the current token and the possibility to step back. The text ends with '\r'.
 */
public interface Formula {

	/** Marks the start of a token and returns its first character. */
	char beginToken() throws IOException;

	char readChar() throws IOException;

	/** Steps back over the given number of characters already read. */
	void backup(int amount);

	/** The characters from the token start to the last character read. */
	String getImage();

	/** Position of the last character read. */
	int getPosition();
}
