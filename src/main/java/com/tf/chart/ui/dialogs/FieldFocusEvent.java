package com.tf.chart.ui.dialogs;

import java.awt.Component;
import java.util.EventObject;

/**
 * An edit field of a chart page lost the focus, so its text is to be committed.
 */
public class FieldFocusEvent extends EventObject {

	private final Component edited;

	public FieldFocusEvent(Object source, Component edited) {
		super(source);
		this.edited = edited;
	}

	/** The field whose editing ended. */
	public Component getEditedComponent() {
		return edited;
	}
}
