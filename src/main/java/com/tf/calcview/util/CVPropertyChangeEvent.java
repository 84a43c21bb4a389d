package com.tf.calcview.util;

/**
 * A property change that a view component announces about the cells it changed.
 */
public class CVPropertyChangeEvent extends CalcPropertyEvent {

	public CVPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
	}
}
