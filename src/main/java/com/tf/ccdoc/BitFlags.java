package com.tf.ccdoc;

/** Sets or clears flag bits in a byte of flags. */
public final class BitFlags {

	private BitFlags() {
	}

	/** flags with the bits of mask set (on) or cleared. */
	public static int setBit(boolean on, byte flags, byte mask) {
		return on ? (flags | mask) & 0xff : flags & ~mask & 0xff;
	}

	public static boolean isSet(byte flags, byte mask) {
		return (flags & mask) != 0;
	}
}
