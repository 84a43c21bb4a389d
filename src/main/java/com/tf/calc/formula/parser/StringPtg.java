package com.tf.calc.formula.parser;

/**
 * A text constant, a cell reference, a defined name or a sheet name: the text as typed.
 */
public class StringPtg extends ParseToken {

	private String text;

	public StringPtg(int id) {
		super(id);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getValue() {
		return text;
	}

	public Object accept(Visitor v, Object arg) {
		return v.visit(this, arg);
	}

	public String toString() {
		return text;
	}
}
