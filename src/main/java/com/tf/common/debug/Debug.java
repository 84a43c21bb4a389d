package com.tf.common.debug;

/**
 * The debug switch as seen by the applet side; it follows {@link DebugFlags}.
 */
public final class Debug {

	public static final boolean ENABLED = DebugFlags.ENABLED;

	private Debug() {
	}
}
