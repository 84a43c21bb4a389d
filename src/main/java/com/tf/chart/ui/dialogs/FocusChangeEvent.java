package com.tf.chart.ui.dialogs;

import java.awt.Component;
import java.util.EventObject;

/**
 * A tracked control lost the focus.
 */
public class FocusChangeEvent extends EventObject {

	private final Component component;

	public FocusChangeEvent(Object source, Component component) {
		super(source);
		this.component = component;
	}

	/** The control that lost the focus. */
	public Component getComponent() {
		return component;
	}
}
