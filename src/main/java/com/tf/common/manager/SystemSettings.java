package com.tf.common.manager;

/**
 * Remembers whether the number and date formats of the system have been loaded already, so that
 * they are loaded once.
 */
public final class SystemSettings {

	private static volatile boolean formatLoaded;

	private SystemSettings() {
	}

	public static boolean isFormatLoaded() {
		return formatLoaded;
	}

	public static void setFormatLoaded(boolean loaded) {
		formatLoaded = loaded;
	}
}
