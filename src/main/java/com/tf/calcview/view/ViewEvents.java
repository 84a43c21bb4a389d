package com.tf.calcview.view;

import java.beans.PropertyChangeEvent;

/**
 * Property events a book view sends to its change listener.
 */
public final class ViewEvents {

	public static final String SHEET_SELECTION_STARTED_NAME = "sheetSelectionStarted";
	public static final String SHEET_SELECTION_ENDED_NAME = "sheetSelectionEnded";

	/** A multi-sheet selection on the tab bar began. */
	public static final PropertyChangeEvent SHEET_SELECTION_STARTED = new PropertyChangeEvent(ViewEvents.class,
			SHEET_SELECTION_STARTED_NAME, Boolean.FALSE, Boolean.TRUE);

	/** A multi-sheet selection on the tab bar ended. */
	public static final PropertyChangeEvent SHEET_SELECTION_ENDED = new PropertyChangeEvent(ViewEvents.class,
			SHEET_SELECTION_ENDED_NAME, Boolean.TRUE, Boolean.FALSE);

	private ViewEvents() {
	}
}
