package com.tf.common.debug;

/**
 * The debug switch as seen by the edit code; it follows {@link DebugFlags}.
 */
public final class DebugSettings {

	public static final boolean ENABLED = DebugFlags.ENABLED;

	private DebugSettings() {
	}
}
