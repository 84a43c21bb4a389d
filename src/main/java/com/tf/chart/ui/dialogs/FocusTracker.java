package com.tf.chart.ui.dialogs;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Focus listener of the controls of a chart page: remembers the control that has the focus and
 * tells its listener when a control loses it for good (not for a temporary loss such as a menu
 * or another window).
 */
public class FocusTracker implements FocusListener {

	private Component focused;
	private FocusChangeListener listener;

	public void setListener(FocusChangeListener listener) {
		this.listener = listener;
	}

	/** The tracked control that has the focus, or null. */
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
		if (listener != null) {
			listener.focusChanged(new FocusChangeEvent(this, c));
		}
	}
}
