package com.tf.calc.formula.parser;

/**
 * A node with an integer value: an error constant (its error code), a logical constant (1 or 0)
 * or a parenthesis (the spaces typed before the closing parenthesis).
 */
public class AttrPtg extends ParseToken {

	private int value;

	public AttrPtg(int id) {
		super(id);
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public Object accept(Visitor v, Object arg) {
		return v.visit(this, arg);
	}
}
