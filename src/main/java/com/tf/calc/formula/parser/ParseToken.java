package com.tf.calc.formula.parser;

/**
 * A node of the parsed formula tree. The id given to the constructor is the node kind
 * (TypeConstants); the type is the token type the compiler writes (operator, operand or function
 * code with its class bits). The leading spaces are the spaces typed before the token, which the
 * compiler keeps as space attributes.
 */
public class ParseToken extends SimpleParseNode implements BaseNode {

	private int type;

	private byte leadingSpaces;

	public ParseToken(int id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setSpaceBefore(int count) {
		leadingSpaces = (byte) Math.max(0, Math.min(count, 255));
	}

	public byte getLeadingSpaces() {
		return leadingSpaces;
	}

	public int getChildCount() {
		return childCount();
	}
}
