package com.tf.chart.control;

import com.tf.chartview.exception.ChartException;

import java.util.HashMap;
import java.util.Map;

/**
 * The property handlers by command name (the property name of the edit events).
 */
public final class ChartCommandRegistry {

	private static final Map handlers = new HashMap();

	private ChartCommandRegistry() {
	}

	public static synchronized void register(String command, ControlPropertyHandler handler) {
		handlers.put(command, handler);
	}

	public static synchronized ControlPropertyHandler get(String command) {
		return (ControlPropertyHandler) handlers.get(command);
	}

	public static synchronized boolean isRegistered(String command) {
		return handlers.containsKey(command);
	}

	/**
	 * Applies the new value of the edit to the chart of the controller, as when a dialog's edits
	 * are applied to the chart. Returns false when no handler is registered for the edit.
	 */
	public static boolean apply(ChartController control, ChartEditEvent event) throws ChartException {
		ControlPropertyHandler handler = get(event.getPropertyName());
		if (handler == null) {
			return false;
		}
		handler.setProperty(control, event.getNewValue());
		return true;
	}

	/** Sets the old value of the edit again. Returns false when no handler is registered. */
	public static boolean revert(ChartController control, ChartEditEvent event) throws ChartException {
		ControlPropertyHandler handler = get(event.getPropertyName());
		if (handler == null) {
			return false;
		}
		handler.setProperty(control, event.getOldValue());
		return true;
	}
}
