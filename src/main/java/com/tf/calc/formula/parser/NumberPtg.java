/*
 * Holds the value of a number constant in the parsed formula tree; accept passes this node to the
 * visitor's NumberPtg overload.
 */
package com.tf.calc.formula.parser;

/**
 * A number constant.
 */
public class NumberPtg extends ParseToken {

	/**
	 * Stays 0.0 until setNumber is called.
	 */
	private double number;

	public NumberPtg(int id) {
		super(id);
	}

	public void setNumber(double number) {
		this.number = number;
	}

	public double getValue() {
		return number;
	}

	public Object accept(Visitor v, Object arg) {
		return v.visit(this, arg);
	}

	public String toString() {
		return String.valueOf(number);
	}
}
