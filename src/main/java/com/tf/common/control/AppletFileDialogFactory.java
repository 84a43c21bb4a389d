package com.tf.common.control;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Owner windows for dialogs of a component that may have no window of its own (an applet in a
 * browser): the component's window when it has one, otherwise a hidden frame made for the
 * purpose, which releaseWindow disposes.
 */
public final class AppletFileDialogFactory {

	private static final Set createdWindows = new HashSet();

	private AppletFileDialogFactory() {
	}

	public static synchronized Window getOwnerWindow(Component component) {
		Window window = component instanceof Window ? (Window) component
				: component != null ? SwingUtilities.getWindowAncestor(component) : null;
		if (window != null) {
			return window;
		}
		Frame frame = new JFrame();
		frame.setUndecorated(true);
		frame.setBounds(0, 0, 0, 0);
		createdWindows.add(frame);
		return frame;
	}

	/** Disposes a window made by getOwnerWindow; other windows are left alone. */
	public static synchronized void releaseWindow(Window window) {
		if (window != null && createdWindows.remove(window)) {
			window.dispose();
		}
	}
}
