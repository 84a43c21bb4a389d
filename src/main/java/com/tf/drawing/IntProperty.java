package com.tf.drawing;

/**
 * An integer shape property as the binary format stores it. Boolean groups keep a mask of the
 * flags that are set in the high 16 bits and their values in the low 16 bits.
 */
public class IntProperty implements Cloneable {

	private final int value;

	public IntProperty(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** For a boolean group: whether the flag bit is given a value, and that value. */
	public boolean isFlagSet(int bit) {
		return (value & (1 << (bit + 16))) != 0 && (value & (1 << bit)) != 0;
	}

	public boolean equals(Object o) {
		return o instanceof IntProperty && ((IntProperty) o).value == value;
	}

	public int hashCode() {
		return value;
	}

	public String toString() {
		return "0x" + Integer.toHexString(value);
	}
}
