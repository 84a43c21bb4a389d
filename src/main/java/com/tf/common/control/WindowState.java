package com.tf.common.control;

import java.awt.Frame;

/**
 * The extended states of a frame window.
 */
public final class WindowState {

	public static final int NORMAL = Frame.NORMAL;

	public static final int ICONIFIED = Frame.ICONIFIED;

	public static final int MAXIMIZED_HORIZ = Frame.MAXIMIZED_HORIZ;

	public static final int MAXIMIZED_VERT = Frame.MAXIMIZED_VERT;

	/** Maximized in both directions. */
	public static final int MAXIMIZED = Frame.MAXIMIZED_BOTH;

	private WindowState() {
	}

	public static boolean isMaximized(int state) {
		return (state & MAXIMIZED) == MAXIMIZED;
	}
}
