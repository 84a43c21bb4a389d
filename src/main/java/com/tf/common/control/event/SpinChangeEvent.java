package com.tf.common.control.event;

import java.util.EventObject;

/**
 * A value the user changed in a spin control, with the value before and after.
 */
public class SpinChangeEvent extends EventObject {

	private final double oldValue;

	private final double newValue;

	public SpinChangeEvent(Object source, double oldValue, double newValue) {
		super(source);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public double getOldValue() {
		return oldValue;
	}

	public double getNewValue() {
		return newValue;
	}
}
