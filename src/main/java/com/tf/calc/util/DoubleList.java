/*
 * Stores doubles in an array that doubles its length when full, with range-checked reads and a
 * copy trimmed to the stored count.
 */
package com.tf.calc.util;

/**
 * Growable list of doubles.
 */
public class DoubleList {

	private double[] values;
	private int size;

	public DoubleList() {
		this(64);
	}

	public DoubleList(int capacity) {
		// The capacity is at least 4 so that doubling always grows the array; a length of 0 would
		// stay 0.
		values = new double[Math.max(4, capacity)];
	}

	public final void add(double value) {
		if (size == values.length) {
			double[] grown = new double[values.length * 2];
			System.arraycopy(values, 0, grown, 0, size);
			values = grown;
		}
		values[size++] = value;
	}

	public final int size() {
		return size;
	}

	public final double get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return values[index];
	}

	public final double[] toArray() {
		double[] array = new double[size];
		System.arraycopy(values, 0, array, 0, size);
		return array;
	}
}
