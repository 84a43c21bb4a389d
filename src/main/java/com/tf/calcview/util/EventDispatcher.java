package com.tf.calcview.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

/**
 * Passes the view's property changes on to the handlers registered with the frame (bars, the
 * formula bar, the document view, the registry, actions) and disposes the FocusAware ones with
 * the frame.
 */
public class EventDispatcher implements PropertyChangeListener {

	private final ArrayList handlers = new ArrayList();

	public synchronized void addHandler(Object handler) {
		if (handler != null && !handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public synchronized void removeHandler(Object handler) {
		handlers.remove(handler);
	}

	public synchronized Object[] getHandlers() {
		return handlers.toArray();
	}

	/** Tells every handler that listens to property changes about evt. */
	public void propertyChange(PropertyChangeEvent evt) {
		Object[] list = getHandlers();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof PropertyChangeListener && list[i] != evt.getSource()) {
				((PropertyChangeListener) list[i]).propertyChange(evt);
			}
		}
	}

	/** Disposes the FocusAware handlers and forgets all. */
	public void dispose() {
		Object[] list = getHandlers();
		synchronized (this) {
			handlers.clear();
		}
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof FocusAware) {
				((FocusAware) list[i]).dispose();
			}
		}
	}
}
