package com.tf.ccdoc;

/**
 * A number taken from a cell, as a formula argument.
 */
public class CellNumber {

	private final double value;

	public CellNumber(double value) {
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public String toString() {
		return String.valueOf(value);
	}
}
