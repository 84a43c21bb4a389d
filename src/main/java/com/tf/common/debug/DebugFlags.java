package com.tf.common.debug;

/**
 * Debug switches of the suite. Debug output is on when the system property "tfcalc.debug" is
 * "true" at start-up.
 */
public final class DebugFlags {

	public static final String PROPERTY = "tfcalc.debug";

	/** True when debugging is on. */
	public static final boolean ENABLED = Boolean.getBoolean(PROPERTY);

	/** The same switch under the names the older code uses. */
	public static final boolean DEBUG = ENABLED;
	public static final boolean enabled = ENABLED;

	private DebugFlags() {
	}

	/** Prints a debug message to the error stream when debugging is on. */
	public static void debug(String message) {
		if (ENABLED) {
			System.err.println("[debug] " + message);
		}
	}

	/** Prints the stack trace of the given throwable when debugging is on. */
	public static void printStackTrace(Throwable t) {
		if (ENABLED && t != null) {
			t.printStackTrace();
		}
	}

	/** Prints the message and stack trace of the given throwable when debugging is on. */
	public static void printException(Throwable t) {
		if (ENABLED && t != null) {
			System.err.println("[debug] " + t);
			t.printStackTrace();
		}
	}

	/** Prints where the throwable came from, one line per frame, when debugging is on. */
	public static void trace(Throwable t) {
		if (ENABLED && t != null) {
			System.err.println("[trace] " + t);
			StackTraceElement[] frames = t.getStackTrace();
			for (int i = 0; i < frames.length; i++) {
				System.err.println("[trace]     at " + frames[i]);
			}
		}
	}
}
