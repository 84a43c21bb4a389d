package com.tf.calc.formula.parser;

/**
 * A node of the formula tree that carries a token type.
 */
public interface BaseNode extends ParseNode {

	int getType();
}
