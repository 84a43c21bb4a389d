package com.tf.calcedit.event;

import java.util.EventListener;

/**
 * Listens to a text editor. Both notifications lead to onEditEvent unless a listener overrides
 * them.
 */
public interface EditListener extends EventListener {

	/** Called for every edit event of the editor. */
	void onEditEvent(EditEvent event);

	/** The entered text was confirmed (Enter). */
	default void editConfirmed(ChangeEvent event) {
		onEditEvent(event);
	}

	/** The edit was cancelled (Escape). */
	default void editCanceled() {
		onEditEvent(new EditEvent(this, EditEvent.CANCELED));
	}
}
