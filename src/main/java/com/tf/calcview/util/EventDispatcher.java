package com.tf.calcview.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Passes the view's property changes on to the frame parts registered as handlers (the menu bar,
 * the bars, the formula bar) and disposes them with the frame.
 */
public class EventDispatcher implements PropertyChangeListener {

	private final ArrayList handlers = new ArrayList();

	public synchronized void addHandler(FocusAware handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeHandler(FocusAware handler) {
		handlers.remove(handler);
	}

	public synchronized FocusAware[] getHandlers() {
		return (FocusAware[]) handlers.toArray(new FocusAware[handlers.size()]);
	}

	/** Tells every handler that listens to property changes about evt. */
	public void propertyChange(PropertyChangeEvent evt) {
		FocusAware[] list = getHandlers();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof PropertyChangeListener && list[i] != evt.getSource()) {
				((PropertyChangeListener) list[i]).propertyChange(evt);
			}
		}
	}

	/** Disposes and forgets every handler. */
	public void dispose() {
		FocusAware[] list = getHandlers();
		synchronized (this) {
			handlers.clear();
		}
		for (int i = 0; i < list.length; i++) {
			list[i].dispose();
		}
	}
}
