package com.tf.calc.formula.parser;

/**
 * An operator, a missing argument, a reference combination or the root of a formula. A type of 0
 * writes nothing itself, only its children.
 */
public class ExpressionToken extends ParseToken {

	public ExpressionToken(int id) {
		super(id);
	}

	/**
	 * Ends a node whose children were set one by one: slots that were never set are removed, so
	 * the child count is the number of children.
	 */
	public void close() {
		if (children == null) {
			return;
		}
		int count = 0;
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				count++;
			}
		}
		if (count == children.length) {
			return;
		}
		ParseNode[] packed = new ParseNode[count];
		int j = 0;
		for (int i = 0; i < children.length; i++) {
			if (children[i] != null) {
				packed[j++] = children[i];
			}
		}
		children = packed;
	}

	/** Writes the tree below this node through the compiler. */
	public Object compile(FormulaCompiler compiler, Object data) {
		return accept(compiler, data);
	}

	public Object accept(Visitor v, Object arg) {
		return v.visit(this, arg);
	}
}
