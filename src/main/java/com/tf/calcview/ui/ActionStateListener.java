package com.tf.calcview.ui;

/**
 * A component whose state follows an ActionBinding (registered with ActionBinding.addListener),
 * such as the formula edit pane of the formula bar.
 */
public interface ActionStateListener {

	/** Called when the binding's state changed. */
	void updateEnabled(ActionBinding binding);

	/** Switches the cell editor this component drives to the given input mode. */
	void setEditMode(int mode);

	/** Whether this component holds the focus for text input (an edit is in progress there). */
	boolean hasEditFocus();
}
