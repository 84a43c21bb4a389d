package com.tf.xcom.util;

/**
 * Helpers for 16-bit values stored in shorts.
 */
public final class ShortUtils {

	private ShortUtils() {
	}

	/** The short read as an unsigned 16-bit value, 0..65535. */
	public static int toUnsigned(short value) {
		return value & 0xFFFF;
	}
}
