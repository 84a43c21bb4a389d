package com.tf.calcview.ui;

/**
 * Holds while the document may be changed in the current mode. Its update() follows a change
 * of the edit permission (a window or book became active, the mode changed), which every other
 * binding may depend on, so it updates all bindings.
 */
public final class EditableCondition extends ActionBinding {

	public static final EditableCondition INSTANCE = new EditableCondition();

	private EditableCondition() {
	}

	protected boolean isEnabled() {
		return hasDocument() && isEditable();
	}

	boolean guardsEditing() {
		return true;
	}

	/** Updates every binding, this one included. */
	public void update() {
		UiStateManager.INSTANCE.update();
	}
}
