package com.tf.calcview.util;

import java.beans.PropertyChangeEvent;

/**
 * A property change sent through the view's listeners. The propagation id tags where the change
 * came from (for example "fromPaste"), so listeners can treat such changes apart.
 */
public class CalcPropertyEvent extends PropertyChangeEvent {

	public CalcPropertyEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
	}

	public void setPropagationId(Object id) {
		super.setPropagationId(id);
	}

	/** Whether the propagation id equals id. */
	public boolean isPropagatedFrom(Object id) {
		Object p = getPropagationId();
		return p == null ? id == null : p.equals(id);
	}
}
