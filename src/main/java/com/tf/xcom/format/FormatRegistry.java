package com.tf.xcom.format;

/**
 * Holds the shared list of built-in and offered formats.
 */
public final class FormatRegistry {

	private static final FormatList DEFAULT = new FormatList();

	private FormatRegistry() {
	}

	public static FormatList getDefault() {
		return DEFAULT;
	}
}
