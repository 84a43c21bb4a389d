package com.tf.calcview.view;

import java.beans.PropertyChangeEvent;

/**
 * Property events about the formula reference ranges of a book view.
 */
public final class ViewPropertyEvents {

	public static final String RANGE_CLEARED_NAME = "referenceRangeCleared";

	/** The range picked for a formula reference was dropped. */
	public static final PropertyChangeEvent RANGE_CLEARED = new PropertyChangeEvent(ViewPropertyEvents.class,
			RANGE_CLEARED_NAME, null, null);

	private ViewPropertyEvents() {
	}
}
