package com.tf.calc.formula.parser;

import com.tf.calc.formula.FunctionTable;

/**
 * A function call: the function name as typed (upper case) and its arguments as children. The
 * value set on it is the number of spaces typed before the closing parenthesis.
 */
public class FuncPtg extends ParseToken {

	private String name;

	private byte trailingSpaces;

	public FuncPtg(int id) {
		super(id);
	}

	public void setText(String name) {
		this.name = name;
	}

	/** The function name. */
	public String getValue() {
		return name;
	}

	public void setValue(int spaces) {
		trailingSpaces = (byte) Math.max(0, Math.min(spaces, 255));
	}

	public byte getTrailingSpaces() {
		return trailingSpaces;
	}

	/**
	 * The function number of the name, -1 for a name outside the function table. The local name
	 * of the currency text function has the number of DOLLAR.
	 */
	public int getFunctionId() {
		if (name == null) {
			return -1;
		}
		int index = FunctionTable.indexOf(name);
		if (index == -1 && FunctionTable.isLocalName(name)) {
			index = 13;
		}
		return index;
	}

	public Object accept(Visitor v, Object arg) {
		return v.visit(this, arg);
	}

	public String toString() {
		return name;
	}
}
