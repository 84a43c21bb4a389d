package com.tf.calcview.util;

import java.util.ArrayList;

/**
 * The parts of a frame to release when the frame closes: FocusAware parts are disposed,
 * Runnables run, in the reverse order of registration.
 */
public class DisposeSupport {

	private final ArrayList items = new ArrayList();
	private boolean disposed;

	public synchronized void add(Object item) {
		if (item != null && !items.contains(item)) {
			items.add(item);
		}
	}

	public synchronized void remove(Object item) {
		items.remove(item);
	}

	public boolean isDisposed() {
		return disposed;
	}

	/** Releases every registered part once. */
	public void disposeAll() {
		Object[] list;
		synchronized (this) {
			if (disposed) {
				return;
			}
			disposed = true;
			list = items.toArray();
			items.clear();
		}
		for (int i = list.length - 1; i >= 0; i--) {
			Object o = list[i];
			if (o instanceof FocusAware) {
				((FocusAware) o).dispose();
			} else if (o instanceof Runnable) {
				((Runnable) o).run();
			} else if (o instanceof java.awt.Window) {
				((java.awt.Window) o).dispose();
			}
		}
	}
}
