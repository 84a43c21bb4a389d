package com.tf.ccdoc;

/** Sets or clears flag bits in a short of flags. */
public final class BitUtil {

	private BitUtil() {
	}

	/** flags with the bits of mask set (on) or cleared. */
	public static int setBit(boolean on, short flags, short mask) {
		return on ? (flags | mask) & 0xffff : flags & ~mask & 0xffff;
	}

	public static boolean isSet(short flags, short mask) {
		return (flags & mask) != 0;
	}
}
