package com.tf.xcom.ccutil;

/**
 * Character comparison that treats full-width ASCII forms as ASCII.
 */
public final class CharUtils {

	private CharUtils() {
	}

	public static boolean matches(char c, char expected) {
		return StringUtil.isSameChar(c, expected);
	}
}
