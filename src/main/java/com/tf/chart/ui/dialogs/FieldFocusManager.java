package com.tf.chart.ui.dialogs;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;

/**
 * Focus listener of the edit fields of a chart page: remembers the field that has the focus and
 * tells its listeners when a field loses it for good, so the page commits the field's text.
 */
public class FieldFocusManager implements FocusListener {

	private final ArrayList listeners = new ArrayList();
	private Component focused;

	public void addFieldFocusListener(FieldFocusListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeFieldFocusListener(FieldFocusListener l) {
		listeners.remove(l);
	}

	/** The field that has the focus, or null. */
	public Component getFocusedComponent() {
		return focused;
	}

	public void focusGained(FocusEvent e) {
		focused = e.getComponent();
	}

	public void focusLost(FocusEvent e) {
		if (e.isTemporary()) {
			return;
		}
		Component c = e.getComponent();
		if (focused == c) {
			focused = null;
		}
		FieldFocusEvent evt = new FieldFocusEvent(this, c);
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((FieldFocusListener) ls[i]).onFieldFocusLost(evt);
		}
	}
}
